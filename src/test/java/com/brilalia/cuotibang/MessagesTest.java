/*
 * Tests the message screen, push handling, help and feedback, and notification intents under
 * Robolectric. menu opens the side menu and can pick a row, and the tests follow started
 * activities to check what they show. The feedback check reads what the stub server received. The
 * last test reads the id extra saved in each notification's content intent.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalia.cuotibang.activity.FAQDetailActivity;
import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.MessageDetailActivity;
import com.brilalia.cuotibang.activity.Welcome;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.view.BadgeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** J11 messages and push, J13 help and feedback. */
public class MessagesTest extends AppTest {

    /** Opens the menu and picks one of its rows. */
    static Dialog menu(Home2Activity home, int row) {
        home.findViewById(R.id.mian_ib_back).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Row 0 only opens the menu and returns it, so the caller can read its red points.
        if (row != 0) {
            menu.findViewById(row).performClick();
            pass(500);
        }
        return menu;
    }

    @Test
    public void noticesListInOrderAndOpenInDetail() {
        // The notices are added oldest first, so the list shows them reversed.
        StubServer.addNotice(null, "系统升级", "周末系统升级");
        StubServer.addNotice(null, "新功能", "可以向老师提问了");
        Home2Activity home = home();
        menu(home, R.id.lm_rl_message);
        ListView list = home.findViewById(R.id.message_lv);
        waitFor("two messages", () -> list.getAdapter().getCount() == 2);
        pass(100);
        shot(home, "9-messages");
        // newest first
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("新功能", ((TextView) first.findViewById(R.id.message_title)).getText().toString());
        assertEquals("系统升级", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.message_title)).getText().toString());

        // The click opens MessageDetailActivity with that notice's title and content.
        list.performItemClick(first, 0, 0);
        MessageDetailActivity detail = follow(home, MessageDetailActivity.class);
        shot(detail, "9-message-detail");
        assertEquals("新功能", ((TextView) detail.findViewById(R.id.message_title)).getText().toString());
        assertEquals("可以向老师提问了", ((TextView) detail.findViewById(R.id.message_content)).getText().toString());
    }

    @Test
    public void pushShowsRedPointAndOpensMessages() {
        Home2Activity home = home();
        StubServer.addNotice(null, "复习提醒", "今天有3道题要复习");
        // The push uses the JPush message action and is restricted to the app's package.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.setPackage(home.getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        pass(100);
        Dialog menu = menu(home, 0);
        pass(100);
        shot(menu.getWindow().getDecorView(), "9-push-menu");
        TextView message = menu.findViewById(R.id.redpoint_message);
        ViewGroup holder = (ViewGroup) message.getParent();
        // The badge is the BadgeView at index 1 beside the message entry, and it must be visible.
        assertTrue(holder.getChildAt(1) instanceof BadgeView);
        assertEquals(View.VISIBLE, holder.getChildAt(1).getVisibility());
        menu.dismiss();

        // ACTION_Manager restarts the app, which opens on the message screen.
        Welcome welcome = follow(home, Welcome.class);
        // The test waits until Welcome starts its next activity, follows it to home, then passes
        // 1.5 s before expecting the message list shown.
        waitFor("home", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        Home2Activity again = follow(welcome, Home2Activity.class);
        pass(1500);
        ListView list = again.findViewById(R.id.message_lv);
        assertTrue(list.isShown());
        waitFor("the new notice", () -> list.getAdapter().getCount() == 1);
        pass(100);
        shot(again, "9-push-messages");
    }

    @Test
    public void faqOpensDetailAndFeedbackSends() {
        Home2Activity home = home();
        menu(home, R.id.home_ll_suggest);
        View faq = home.getSupportFragmentManager().findFragmentByTag("FAQFragment").getView();
        ListView titles = faq.findViewById(R.id.faq_lv);
        // The help screen lists 11 questions. The one at position 1 opens a detail page with 6
        // rows.
        assertEquals(11, titles.getAdapter().getCount());
        shot(home, "9-faq");
        titles.performItemClick(titles.getAdapter().getView(1, null, titles), 1, 1);
        FAQDetailActivity detail = follow(home, FAQDetailActivity.class);
        shot(detail, "9-faq-detail");
        assertEquals("如何给错题添加正确答案呢", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(6, ((ListView) detail.findViewById(R.id.lv_faq)).getAdapter().getCount());

        EditText text = faq.findViewById(R.id.suggest_et_container);
        // Spaces alone count as empty and only give the prompt. The real text goes out and arrives
        // once at the stub server.
        text.setText("  ");
        faq.findViewById(R.id.bt_right).performClick();
        assertEquals("请先录入你遇到的问题哦", ShadowToast.getTextOfLatestToast());
        text.setText("希望能按章节筛选");
        faq.findViewById(R.id.bt_right).performClick();
        waitFor("the reply", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubServer.feedback().size());
        assertEquals("希望能按章节筛选", StubServer.feedback().get(0).get("content").getAsString());

        // Its view made anew (detached, attached again), each question is listed once.
        android.support.v4.app.Fragment help = home.getSupportFragmentManager().findFragmentByTag("FAQFragment");
        home.getSupportFragmentManager().beginTransaction().detach(help).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(help).commitNow();
        assertEquals(11, ((ListView) help.getView().findViewById(R.id.faq_lv)).getAdapter().getCount());
    }

    @Test
    public void eachNotificationSendsItsOwnId() {
        Context app = RuntimeEnvironment.getApplication();
        // Notifications 1 and 2 carry id extras a and b, and 3 and 4 do the same through the
        // broadcast form. Both TASK calls use id 5, with the id as the last argument, so b
        // replaces a there.
        Common.showNotification(1, "a", app, "错题帮", "新回复", "新回复", MessageDetailActivity.class);
        Common.showNotification(2, "b", app, "错题帮", "新回复", "新回复", MessageDetailActivity.class);
        Common.showNotificationBroadcast(3, "a", app, "错题帮", "新回复", "新回复", "com.brilalia.cuotibang.OPEN");
        Common.showNotificationBroadcast(4, "b", app, "错题帮", "新回复", "新回复", "com.brilalia.cuotibang.OPEN");
        Common.showNotificationBroadcast("a", app, "错题帮", "新回复", "com.brilalia.cuotibang.TASK", 5);
        Common.showNotificationBroadcast("b", app, "错题帮", "新回复", "com.brilalia.cuotibang.TASK", 5);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String ids = "";
        // The id extras of notifications 1 to 5, joined in order, must read "ababb": a, b, a, b,
        // then the later b under id 5.
        for (int n = 1; n <= 5; n++) {
            ids += shadowOf(shadowOf(nm).getNotification(n).contentIntent).getSavedIntent().getStringExtra("id");
        }
        assertEquals("ababb", ids);
    }
}
