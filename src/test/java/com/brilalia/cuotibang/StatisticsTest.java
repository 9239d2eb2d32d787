package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.LoginActivity;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.dao.WrongTopicKnowDAO;
import com.brilalia.cuotibang.dialog.DBUpdataDialog;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.entity.WrongTopicKnowInfo;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** J12: statistics per subject for a logged-in user, once the base data (knowledge points) is in. */
public class StatisticsTest extends AppTest {

    /**
     * Counts questions made by this test so that each gets its own id.
     */
    private int n;

    /** A question as the detail screen leaves it: subject, wrong cause, knowledge points "id=name". */
    private void question(String userId, String subjectId, String causeId, String... points) {
        WrongTopicInfo2 w = new WrongTopicInfo2();
        // Ids run t1, t2, …; the point rows below are keyed by this id plus the point id.
        String id = "t" + (++n);
        w.setWrongTopicId(id);
        w.setUserId(userId);
        w.setSubjectId(subjectId);
        w.setWrongCauseId(causeId);
        new WrongTopicInfo2DAO(RuntimeEnvironment.getApplication()).saveOrUpdata(w);
        for (String p : points) {
            WrongTopicKnowInfo k = new WrongTopicKnowInfo();
            // Each point is given as "id=name", e.g. "p2=一元一次方程" gives id "p2" and name "一元一次方程";
            // a point with no "=" throws.
            k.setPointId(p.split("=")[0]);
            k.setPointName(p.split("=")[1]);
            k.setWrongTopicId(id);
            // The row key is the question id followed by the point id, e.g. "t3p2", so the same
            // point can sit on several questions.
            k.setWrongTopicIdpointId(id + k.getPointId());
            k.setUserId(userId);
            // One row is saved per point, so a question given no points has no point rows.
            new WrongTopicKnowDAO(RuntimeEnvironment.getApplication()).saveOrUpdataAll(Collections.singletonList(k));
        }
    }

    /** What a subject's card shows: "name count | point count, ... | cause count, ...". */
    private static String card(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row for this position.
        View v = list.getAdapter().getView(position, null, list);
        StringBuilder s = new StringBuilder(text(v, R.id.tv_subject_name) + " " + text(v, R.id.tv_total_count));
        int[] slots = {R.id.rl_know_1, R.id.rl_know_2, R.id.rl_know_3, R.id.rl_wrong_1, R.id.rl_wrong_2, R.id.rl_wrong_3};
        for (int i = 0; i < slots.length; i++) {
            View slot = v.findViewById(slots[i]);
            // " |" goes before the three point slots (i = 0) and before the three cause slots (i =
            // 3). An empty group still shows its bar, as in "英语 1 | | 单词拼错 1".
            if (i % 3 == 0) s.append(" |");
            // A slot counts only when both it and its parent are visible, so hiding a whole group
            // also drops its slots.
            if (slot.getVisibility() == View.VISIBLE && ((View) slot.getParent()).getVisibility() == View.VISIBLE) {
                TextView name = (TextView) ((ViewGroup) slot).getChildAt(0);
                TextView count = (TextView) ((ViewGroup) slot).getChildAt(1);
                s.append(" ").append(name.getText()).append(" ").append(count.getText());
            }
        }
        return s.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCountTopPointsAndCausesPerSubject() throws Exception {
        String userId = StubServer.addUser("13800000009", "123456", "小明", "g7");
        Home2Activity home = home();
        // Logged out, statistics asks for a login first.
        MessagesTest.menu(home, R.id.lm_rl_minestatistical);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        login(home, "13800000009", "123456");
        // Before the base data import (10 s after home opens) it shows the import progress.
        MessagesTest.menu(home, R.id.lm_rl_minestatistical);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DBUpdataDialog && progress.isShowing());
        UserInfo user = UserInfo.getUserInfo(home);
        // Advances the clock past the 10 s delay before the base data import.
        pass(10000);
        waitFor("the base data import", () -> user.isUpdataBaseDB && !progress.isShowing());
        // Before any knowledge point has been chosen, a question is counted all the same.
        question(userId, "g7_english", "wc_e1");
        MessagesTest.menu(home, R.id.lm_rl_minestatistical);
        ListView first = home.findViewById(R.id.lv_statistics);
        waitFor("one subject", () -> first.getAdapter() != null && first.getAdapter().getCount() == 1);
        assertEquals("英语 1 | | 单词拼错 1", card(first, 0));
        MessagesTest.menu(home, R.id.lm_rl_message); // statistics reload when shown again
        question(userId, "g7_math", "wc_m1", "p1=有理数");
        question(userId, "g7_math", "wc_m1", "p1=有理数", "p2=一元一次方程");
        question(userId, "g7_math", "wc_m1", "p2=一元一次方程", "p3=几何图形初步");
        question(userId, "g7_math", "wc_m2", "p2=一元一次方程", "p4=全等三角形");
        question(userId, "g7_english", "wc_e1", "p8=一般现在时");

        // Shown again, the reload changes the rows the list reads on the main thread only, not
        // while its query runs in the background.
        MessagesTest.menu(home, 0).findViewById(R.id.lm_rl_minestatistical).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // Gives the background query time to finish before the old list is checked.
        Thread.sleep(1000);
        // The list shown first still reports one row after its reload query has run. Its rows
        // change only on the main thread.
        assertEquals(1, first.getAdapter().getCount());
        ListView list = home.findViewById(R.id.lv_statistics);
        waitFor("two subjects", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        pass(100);
        shot(home, "9-statistics");
        // Top three points (the third of two ties either one), top causes, most wrong subject first.
        assertTrue(card(list, 0), card(list, 0).matches(
                "数学 4 \\| 一元一次方程 3 有理数 2 (几何图形初步|全等三角形) 1 \\| 计算错误 3 公式记错 1"));
        assertEquals("英语 2 | 一般现在时 1 | 单词拼错 2", card(list, 1));
    }
}
