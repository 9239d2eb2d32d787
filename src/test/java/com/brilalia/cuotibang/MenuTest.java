/*
 * Drives the side menu of the home screen under Robolectric, through clicks and broadcasts. pick
 * opens the menu with the menu button, picks an entry and checks that the menu closed. shown names
 * the single visible fragment. tip reads the custom toast's text, and dot reads the badge beside a
 * view. The tests walk the screens and the Back rule, check the header and red points after a
 * login, and check that a destroyed home screen leaves a preference untouched.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.LoginActivity;
import com.brilalia.cuotibang.activity.WrongTopicInfoDetail2Activity;
import com.brilalia.cuotibang.dialog.DBUpdataDialog;
import com.brilalia.cuotibang.dialog.MianMenuDialog;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's side menu (MianMenuDialog in Home2Activity): its five screens, its header and red
 * points, and Back twice to leave for the home screen.
 */
public class MenuTest extends AppTest {

    /** Picks a menu entry as a person would: the menu button, then the entry. */
    private static MianMenuDialog pick(Home2Activity home, int entry) {
        home.findViewById(R.id.mian_ib_back).performClick();
        // The latest dialog must be the menu just opened, or the cast fails.
        MianMenuDialog menu = (MianMenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(entry).performClick();
        // Half a second is passed before checking that the menu closed.
        pass(500);
        assertFalse(menu.isShowing());
        return menu;
    }

    /** The one screen the home screen shows now. */
    private static String shown(Home2Activity home) {
        // Stays null if no fragment is visible. The list may hold null entries, hence the null
        // check, and a second visible fragment fails assertNull.
        String name = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                assertNull("two screens shown", name);
                name = f.getClass().getSimpleName();
            }
        }
        return name;
    }

    private static String tip() {
        // Reads the text from the toast's own view by tv_myToastMsg, for toasts built on that
        // layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_myToastMsg)).getText().toString();
    }

    /** Whether the red point that ShowRedPoint pinned on the view shows. */
    private static boolean dot(View target) {
        // The badge is taken to be the child at index 1 of the target's parent.
        return ((ViewGroup) target.getParent()).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void menuSwitchesTheFiveScreensAndBackTwiceLeavesForTheHomeScreen() {
        // Registers a user on the stub server, for the login later in this test.
        StubServer.addUser("13800000001", "abc123", "小明", "g7");
        Home2Activity home = home();
        assertEquals("MainFragment2", shown(home));
        home.findViewById(R.id.mian_ib_back).performClick();
        MianMenuDialog menu = (MianMenuDialog) ShadowDialog.getLatestDialog();
        pass(500);
        shot(menu.getWindow().getDecorView(), "4-menu");
        // The menu's window is as wide as the home window.
        assertEquals(home.getWindow().getDecorView().getWidth(), menu.getWindow().getDecorView().getWidth());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.home_rl_notLogin).getVisibility());
        assertTrue(menu.findViewById(R.id.redpoint_wrong).isSelected());
        // The clear strip at the right only closes the menu.
        menu.findViewById(R.id.view_translate).performClick();
        assertFalse(menu.isShowing());
        assertEquals("MainFragment2", shown(home));

        pick(home, R.id.lm_rl_message);
        assertEquals("MessageFragment", shown(home));
        shot(home, "4-message");
        assertTrue(menu.findViewById(R.id.redpoint_message).isSelected());
        assertFalse(menu.findViewById(R.id.redpoint_wrong).isSelected());
        // Statistics asks a guest to log in and leaves the screen as it was.
        pick(home, R.id.lm_rl_minestatistical);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("MessageFragment", shown(home));
        pick(home, R.id.home_ll_suggest);
        assertEquals("FAQFragment", shown(home));
        shot(home, "4-faq");
        pick(home, R.id.home_ll_setting);
        assertEquals("SettingFragment", shown(home));
        shot(home, "4-setting");
        pick(home, R.id.lm_rl_mineWB);
        assertEquals("MainFragment2", shown(home));

        // Logged in, statistics waits for the base data import (10 s after the home screen opened),
        // then shows.
        login(home, "13800000001", "abc123");
        // Closes whatever dialog the login left showing, so the next getLatestDialog is the one
        // the statistics pick opens.
        ShadowDialog.getLatestDialog().dismiss();
        pick(home, R.id.lm_rl_minestatistical);
        Dialog importing = ShadowDialog.getLatestDialog();
        // The import has not run yet, so the pick shows DBUpdataDialog instead of switching
        // screens. After it closes, picking again opens Statistics2Fragment.
        assertTrue(importing instanceof DBUpdataDialog && importing.isShowing());
        shot(importing.getWindow().getDecorView(), "4-import");
        waitFor("the base data import", () -> !importing.isShowing());
        assertEquals("MainFragment2", shown(home));
        pick(home, R.id.lm_rl_minestatistical);
        assertEquals("Statistics2Fragment", shown(home));
        shot(home, "4-statistics");

        // Back once only warns; twice within 2 s goes to the home screen and keeps the app open.
        home.onBackPressed();
        assertEquals("再按一次  退出程序", tip());
        assertNull(shadowOf(home).getNextStartedActivity());
        long first = System.currentTimeMillis();
        // More than 2 s after the first press, the next press counts as a first press again and
        // starts nothing. The third press, 500 ms later, falls within the window and starts the
        // home intent.
        waitFor("2 s", () -> System.currentTimeMillis() - first > 2000);
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        pass(500);
        home.onBackPressed();
        Intent out = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, out.getAction());
        assertTrue(out.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }

    @Test
    public void headerShowsTheUserAndRedPointsShowWhatIsNew() {
        StubServer.addUser("13800000002", "abc123", "小红", "g8");
        StubServer.setLatestVersion(999, "9.9", false);
        Home2Activity home = home();
        login(home, "13800000002", "abc123");
        MianMenuDialog menu = (MianMenuDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.home_rl_Login).getVisibility());
        assertFalse(menu.findViewById(R.id.home_rl_notLogin).isShown());
        assertEquals("小红", ((TextView) menu.findViewById(R.id.left_username)).getText().toString());
        // The header shows g8 as 初二 and a mastered count of 0.
        assertEquals("初二  已经掌握0道题",
                ((TextView) menu.findViewById(R.id.home_tv_user_wronginfo)).getText().toString());
        menu.dismiss();

        // A question reviewed as known counts as mastered.
        addQuestion(home, "数学", "x+1=2");
        pass(10000);
        waitFor("the base data import", () -> UserInfo.getUserInfo(home).isUpdataBaseDB);
        WrongTopicInfoDetail2Activity detail = DetailTest.openCard(home, R.id.rv_no_adept, 0);
        detail.findViewById(R.id.bt_answer_right).performClick();
        pass(100);
        // The menu is opened again, and the assertions read the earlier menu reference, so the
        // same MianMenuDialog is shown again with its header refreshed to 1.
        home.findViewById(R.id.mian_ib_back).performClick();
        pass(500);
        assertEquals("初二  已经掌握1道题",
                ((TextView) menu.findViewById(R.id.home_tv_user_wronginfo)).getText().toString());

        // The newer version on the server marks the menu button and 设置; a pushed message marks
        // 我的消息 until the messages are opened.
        assertTrue(dot(home.findViewById(R.id.mian_ib_back)));
        assertTrue(dot(menu.findViewById(R.id.redpoint_setting)));
        assertFalse(dot(menu.findViewById(R.id.redpoint_message)));
        // A JPush message broadcast, with the app's category and package, lights the message dot.
        home.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .addCategory("com.brilalia.cuotibang").setPackage(home.getPackageName()));
        pass(100);
        assertTrue(dot(menu.findViewById(R.id.redpoint_message)));
        shot(menu.getWindow().getDecorView(), "4-menu-user");
        menu.findViewById(R.id.lm_rl_message).performClick();
        pass(100);
        // Opening messages clears only the message dot. The settings dot stays for the newer
        // version.
        assertFalse(dot(menu.findViewById(R.id.redpoint_message)));
        assertTrue(dot(menu.findViewById(R.id.redpoint_setting)));
    }

    @Test
    public void closedHomeScreenNoLongerAnswersTheMessageBroadcast() {
        ActivityController<Home2Activity> closed = Robolectric.buildActivity(Home2Activity.class).setup();
        // The home screen is set up, then taken all the way through destroy before the broadcast.
        closed.pause().stop().destroy();
        closed.get().getApplicationContext().sendBroadcast(new Intent("com.brilalia.cuotibang.ACTION_Manager"));
        pass(100);
        // Transfer_mess in APP_info stays false, which is how the test sees that nothing acted on
        // the broadcast.
        assertFalse(closed.get().getSharedPreferences("APP_info", 0).getBoolean("Transfer_mess", false));
    }
}
