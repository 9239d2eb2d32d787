/*
 * Exercises the home screen's wrong-question list by tapping views in a Robolectric-built
 * Home2Activity and reading the results back from those same views. The three tests share the
 * private helpers at the bottom. openFilter taps the subject selector and returns the ListView of
 * the popup it opened. pick taps one of its rows and waits for the expected card count. cards
 * counts the not-mastered RecyclerView's children, label reads the selector's text, and assertTip
 * checks the empty-list tip. Questions are created only through addQuestion, and the restart test
 * calls resetSingletons before launching the app again.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilalia.cuotibang.activity.CustomSubjectActivity;
import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.Welcome;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen's wrong-question list (MainFragment2): the not-mastered and mastered tabs with
 * their empty-list tips, the subject filter of each tab, and the card or list style kept in prefs.
 */
public class WrongListTest extends AppTest {

    @Test
    public void tabsAndSubjectFilter() throws Exception {
        Home2Activity home = home();
        home.findViewById(R.id.tv_adept).performClick();
        // Before any question exists, both tabs show their tip. The tip text differs per tab, so
        // it also tells which tab is active.
        assertTip(home, "该科目下没有已掌握的错题哦");
        home.findViewById(R.id.tv_no_adept).performClick();
        assertTip(home, "该科目下没有未掌握的错题哦");

        addQuestion(home, "数学", "2x=4");
        assertEquals(1, cards(home));
        // One 数学 question gives one card in the not-mastered tab and hides the tip container.
        assertFalse(home.findViewById(R.id.ll_no_data).isShown());

        // 全部, then the grade's subjects; a subject with no question shows the tip.
        ListView rows = openFilter(home);
        shot(rows.getRootView(), "5-filter-popup");
        UserInfo user = UserInfo.getUserInfo(home);
        // The expected rows are 全部 first, then the subjects the DAO returns for the current user's
        // grade, in that order.
        List<String> names = new ArrayList<String>(Arrays.asList("全部"));
        for (SubjectInfo subject : new SubjectInfoDAO(home).querySubject(user.gradeid, user.userId)) {
            names.add(subject.getName());
        }
        assertEquals(names.size(), rows.getCount());
        for (int i = 0; i < names.size(); i++) {
            // rows.getChildAt(i) matches adapter position i only because the freshly opened list
            // starts at its top.
            assertEquals(names.get(i), ((TextView) rows.getChildAt(i).findViewById(R.id.tv_subject)).getText().toString());
        }
        // Filtering on 语文, which has no question, expects 0 cards, because cards reports 0
        // whenever the list is hidden behind the tip.
        pick(home, rows, names.indexOf("语文"), 0);
        assertTip(home, "该科目下没有未掌握的错题哦");
        assertEquals("语文", label(home));

        // A new question clears the filter and shows both.
        addQuestion(home, "英语", "I ___ a student.");
        waitFor("both cards", () -> cards(home) == 2);
        // Adding a question resets this tab's filter label to 选择科目, so both the 数学 and 英语 cards
        // show.
        assertEquals("选择科目", label(home));

        pick(home, openFilter(home), names.indexOf("数学"), 1);
        assertEquals("数学", ((TextView) ((RecyclerView) home.findViewById(R.id.rv_no_adept)).getChildAt(0)
                .findViewById(R.id.tv_subject)).getText().toString());
        assertEquals("数学", label(home));
        shot(home, "5-list-filtered");

        // Each tab keeps its own filter.
        home.findViewById(R.id.tv_adept).performClick();
        // The mastered tab shows its own default label. Going back to not-mastered restores 数学 and
        // its single card.
        assertEquals("选择科目", label(home));
        assertTip(home, "该科目下没有已掌握的错题哦");
        home.findViewById(R.id.tv_no_adept).performClick();
        assertEquals("数学", label(home));
        assertEquals(1, cards(home));

        // Row 0 (全部) brings back both cards, yet the label reads 选择科目, not 全部.
        pick(home, openFilter(home), 0, 2);
        assertEquals("选择科目", label(home));

        // The footer opens the custom subjects.
        ListView again = openFilter(home);
        // The footer belongs to the popup's view tree, so it is found from the list's root view.
        // Tapping it must start CustomSubjectActivity and dismiss the popup.
        again.getRootView().findViewById(R.id.tv_bottom).performClick();
        assertEquals(CustomSubjectActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(again.isShown());
    }

    @Test
    public void cardOrListStyleSurvivesRestart() throws Exception {
        Home2Activity home = home();
        addQuestion(home, "数学", "1+1=?");
        RecyclerView list = home.findViewById(R.id.rv_no_adept);
        // With no style chosen yet, the list is in card style, which shows up as a
        // GridLayoutManager.
        assertEquals("卡片", ((TextView) home.findViewById(R.id.tv_show_view_name)).getText().toString());
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        home.findViewById(R.id.ll_show_view).performClick();
        pass(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View choice = popup.getContentView();
        // The style popup offers only the other style, and its content view itself is the tap
        // target.
        assertEquals("列表", ((TextView) choice.findViewById(R.id.tv_show_view_name)).getText().toString());
        shot(choice.getRootView(), "5-style-popup");
        choice.performClick();
        pass(100);
        assertFalse(popup.isShowing());
        assertEquals("列表", ((TextView) home.findViewById(R.id.tv_show_view_name)).getText().toString());
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        // GridLayoutManager is a subclass of LinearLayoutManager, so list style is proven only by
        // both checks together: linear and not grid.
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);

        // A new process, started from the launcher, lists in the chosen style.
        resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent resolves to the activity the manifest marks as launcher. Building
        // Welcome from it starts the app the way the launcher would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        // peekNextStartedActivity leaves the started intent in the queue, so follow can still take
        // it.
        waitFor("the home screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        Home2Activity again = follow(welcome, Home2Activity.class);
        pass(1000);
        RecyclerView list2 = again.findViewById(R.id.rv_no_adept);
        // The 数学 question added before the restart must still show as one card.
        waitFor("the card", () -> list2.getChildCount() == 1);
        assertEquals("列表", ((TextView) again.findViewById(R.id.tv_show_view_name)).getText().toString());
        assertFalse(list2.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(list2.getLayoutManager() instanceof LinearLayoutManager);
        shot(again, "5-list-style-after-restart");
    }

    @Test
    public void listShowsAgainWhenTheSystemRecreatesTheScreen() {
        StubServer.addUser("13800000039", "123456", "小明", "g7");
        addQuestion(home(), "数学", "3x=6");
        ActivityController<Home2Activity> screen = Robolectric.buildActivity(Home2Activity.class).setup();
        pass(1000);
        // After recreate, screen.get() returns the new instance, so views are looked up only
        // afterwards.
        screen.recreate(); // as on rotation
        pass(1000);
        RecyclerView list = screen.get().findViewById(R.id.rv_no_adept);
        waitFor("the card", () -> list.getChildCount() == 1);
        // Logging in from the recreated screen must still work. The account was registered on
        // StubServer at the start of the test.
        login(screen.get(), "13800000039", "123456");
        assertTrue(UserInfo.getUserInfo(screen.get()).isLogin);
    }

    private static ListView openFilter(Home2Activity home) {
        home.findViewById(R.id.ll_select_subject).performClick();
        pass(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // getLatestPopupWindow could return an earlier, already dismissed popup if the tap opened
        // none. The isShowing check rules that out.
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.lv_data);
    }

    /** Taps a row of the filter popup and waits for the list to show that many cards. */
    private static void pick(Home2Activity home, ListView rows, int position, int cards) {
        // The row's position is also passed as its item id.
        rows.performItemClick(rows.getChildAt(position), position, position);
        assertFalse(rows.isShown());
        // Here cards(home) is the helper method, while the bare cards is the expected-count
        // parameter. The wait also requires a non-empty label.
        waitFor(cards + " cards", () -> cards(home) == cards && !label(home).isEmpty());
    }

    private static int cards(Home2Activity home) {
        RecyclerView list = home.findViewById(R.id.rv_no_adept);
        pass(100);
        // A hidden list counts as 0 even if the RecyclerView still holds children from an earlier
        // state.
        return list.isShown() ? list.getChildCount() : 0;
    }

    private static String label(Home2Activity home) {
        return ((TextView) home.findViewById(R.id.tv_subject_name)).getText().toString();
    }

    private static void assertTip(Home2Activity home, String tip) {
        // Both the tip container's visibility and its text are checked, since only the text tells
        // the two tabs apart.
        assertTrue(home.findViewById(R.id.ll_no_data).isShown());
        assertEquals(tip, ((TextView) home.findViewById(R.id.tv_no_data_tip)).getText().toString());
    }
}
