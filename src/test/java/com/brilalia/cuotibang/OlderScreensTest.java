/*
 * Robolectric tests that build the older activities one by one and check their views, the
 * activities they start, toasts, preferences, local DAO rows and the StubServer's state, saving a
 * screenshot of each step through shot. Small static helpers give the application context, the
 * latest popup window and a TextView's text. olderRows seeds the matching local rows, server
 * copies and photo files for the detail tests, and swipeLeft drives the pager with real touch
 * events. StubServer settings are made before the next activity is built, because that activity's
 * start shows their effect. The "app_info" and "user_info" preferences carry over between
 * activities built in the same test.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilalia.cuotibang.activity.AboutUsActivity;
import com.brilalia.cuotibang.activity.ConsultTeacherActivity;
import com.brilalia.cuotibang.activity.CroperActivity;
import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.SetQQUserInfoActivity;
import com.brilalia.cuotibang.activity.SetUserInfoActivity;
import com.brilalia.cuotibang.activity.SettingActivity;
import com.brilalia.cuotibang.activity.SpalshActivity;
import com.brilalia.cuotibang.activity.StatisticsActivity;
import com.brilalia.cuotibang.activity.WrongTopicInfoDetailActivity;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.dao.WrongTopicMessageDAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The older screens, each started directly as the host starts them: SpalshActivity, SettingActivity,
 * StatisticsActivity, CroperActivity, SetUserInfoActivity and WrongTopicInfoDetailActivity.
 */
public class OlderScreensTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The popup shown last, once laid out. */
    private static PopupWindow popup() {
        // Calls pass(100) first so a popup opened by the previous click is laid out before its
        // views are read. If that click showed no popup, the one returned is whatever popup was
        // shown earlier.
        pass(100);
        return latestPopup();
    }

    private static PopupWindow latestPopup() {
        // Returns null until some popup has been shown, which is why the forced-update wait checks
        // for null before isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        // The cast also accepts EditText and Button views, since both are TextView subclasses. A
        // missing id gives a NullPointerException, and a view of another kind gives a
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void splashShowsGuideOnFirstStartThenChecksForUpdates() {
        // Nothing has written the first-start preference yet in this test, so this start shows the
        // guide pager. The later starts in the same test no longer do.
        SpalshActivity first = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        ViewPager guide = first.findViewById(R.id.viewpager);
        assertTrue(guide.isShown());
        // Passing false jumps without a smooth scroll, so the last page is created and current
        // before the loop looks for its image.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        pass(100);
        shot(first, "10-spalsh-guide");
        // Only the last guide image is clickable; it leads to the home screen.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View image = guide.getChildAt(i).findViewById(R.id.imgPage);
            // The image is picked by its click listener, not by child index, because a ViewPager's
            // child order need not follow the adapter positions.
            if (image.hasOnClickListeners()) {
                image.performClick();
            }
        }
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is checked only once.
        assertEquals(Home2Activity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Later starts ask the old version check: up to date goes home after the splash.
        SpalshActivity later = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        // The first start has already run in this test, so this one shows the splash background
        // instead of the pager.
        assertTrue(later.findViewById(R.id.sp_bg).isShown());
        assertFalse(later.findViewById(R.id.viewpager).isShown());
        // peek leaves the intent in the queue, so the getNextStartedActivity call below can still
        // read it.
        waitFor("the home screen", () -> shadowOf(later).peekNextStartedActivity() != null);
        assertEquals(Home2Activity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        // An optional update is noted for the settings' red point, and the splash goes home too.
        StubServer.setLatestVersion(2, "2.0", false);
        SpalshActivity optional = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        waitFor("the home screen", () -> shadowOf(optional).peekNextStartedActivity() != null);
        // The optional update is recorded only as the hasNewVersion flag in app_info; the splash
        // still goes home as in the up-to-date case.
        assertTrue(app().getSharedPreferences("app_info", 0).getBoolean("hasNewVersion", false));

        // A forced update shows the popup; updating downloads the APK and opens the installer.
        StubServer.setLatestVersion(2, "2.0", true);
        SpalshActivity forced = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        // Both checks are needed because the update popup appears only after the asynchronous
        // version check answers.
        waitFor("the update popup", () -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow pop = popup();
        shot(forced, "10-spalsh-update");
        shot(pop.getContentView().getRootView(), "10-spalsh-update-popup");
        pop.getContentView().findViewById(R.id.updata_updata).performClick();
        waitFor("the installer", () -> shadowOf(forced).peekNextStartedActivity() != null);
        Intent install = shadowOf(forced).getNextStartedActivity();
        // The installer intent has the APK MIME type and points at cuotibang.apk in external
        // storage. A non-empty file shows that the download actually wrote bytes before the
        // installer opened.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "cuotibang.apk");
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
        assertTrue(forced.isFinishing());
    }

    @Test
    public void splashGoesHomeOnAServerErrorAndOnceOnBack() {
        // Writing isFirstIn=false skips the guide, so this start goes straight to the version
        // check. commit writes synchronously, so the value is in place before the activity is
        // built.
        app().getSharedPreferences("app_info", 0).edit().putBoolean("isFirstIn", false).commit();
        // With the old check answering 500, the splash must still go home, just as it does when
        // the app is up to date.
        StubServer.setOldCheckCode(500);
        SpalshActivity failed = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        waitFor("the home screen", () -> shadowOf(failed).peekNextStartedActivity() != null);
        assertEquals(Home2Activity.class.getName(),
                shadowOf(failed).getNextStartedActivity().getComponent().getClassName());

        // Back while the splash waits to go home opens the home screen once.
        StubServer.setOldCheckCode(200);
        SpalshActivity back = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        // Waits until the main looper holds a task due more than 2000 ms ahead, which is the
        // delayed move home. This way back is pressed during that wait and not before the version
        // check has answered.
        waitFor("the wait before home", () -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime()
                .toMillis() > SystemClock.uptimeMillis() + 2000);
        back.onBackPressed();
        // 3000 ms lets the delayed task's time arrive as well. If both back and the delayed task
        // each started home, a second intent would be queued.
        pass(3000);
        assertEquals(Home2Activity.class.getName(),
                shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        // The first intent was consumed above, so a null here shows that home was started only
        // once.
        assertNull(shadowOf(back).getNextStartedActivity());
    }

    @Test
    public void olderSettingStatisticsAndCropScreensShow() {
        // No user is logged in during this test, so the password row is hidden and the log-out
        // button is disabled.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shot(setting, "10-setting");
        assertEquals("设置", text(setting.getWindow().getDecorView(), R.id.tv_title));
        assertFalse(setting.findViewById(R.id.setting_rl_revise_password).isShown());
        assertFalse(setting.findViewById(R.id.setting_bt_exitcount).isEnabled());
        setting.findViewById(R.id.setting_rl_aboutus).performClick();
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        shot(statistics, "10-statistics");
        assertTrue(statistics.findViewById(R.id.lv_statistics).isShown());

        CroperActivity croper = Robolectric.buildActivity(CroperActivity.class).setup().get();
        shot(croper, "10-croper");
        assertTrue(croper.findViewById(R.id.coper_rg).isShown());
    }

    @Test
    public void setUserInfoSavesNicknameAndGradeOnServer() {
        // addUser returns the new user's id, which the screen receives as its userId extra.
        String userId = StubServer.addUser("13800001010", "123456", "旧昵称", "");
        Intent start = new Intent(app(), SetUserInfoActivity.class).putExtra("userId", userId);
        SetUserInfoActivity screen = Robolectric.buildActivity(SetUserInfoActivity.class, start).setup().get();
        EditText nickname = screen.findViewById(R.id.userinfo_et_nickname);
        // A one-character nickname is too short. On the first submit no grade has been chosen, so
        // it toasts the grade request and the grade popup is showing afterwards. The nickname
        // length check is therefore reached only on the second submit.
        nickname.setText("小");
        screen.findViewById(R.id.userinfo_bt_submit).performClick();
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        PopupWindow grades = popup();
        assertTrue(grades.isShowing());
        shot(grades.getContentView().getRootView(), "10-setuserinfo-grades");
        // Picking grade_2 closes the popup and writes that grade's name into the grade field.
        grades.getContentView().findViewById(R.id.grade_2).performClick();
        assertFalse(grades.isShowing());
        assertEquals("初二", text(screen.getWindow().getDecorView(), R.id.userinfo_et_grade));
        screen.findViewById(R.id.userinfo_bt_submit).performClick();
        // With a grade now chosen, the 2 to 12 character nickname rule rejects the single
        // character.
        assertEquals("昵称支持2-12位字符", ShadowToast.getTextOfLatestToast());

        nickname.setText("小明");
        shot(screen, "10-setuserinfo");
        screen.findViewById(R.id.userinfo_bt_submit).performClick();
        // A valid submit saves to the server first. The screen then finishes with RESULT_OK and
        // copies the nickname into the user_info preferences.
        waitFor("the screen to close", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject user = StubServer.user(userId);
        assertEquals("小明", user.get("nickname").getAsString());
        assertEquals("初二", user.get("grade").getAsString());
        assertEquals("小明", app().getSharedPreferences("user_info", 0).getString("nickname", ""));

        // The QQ variant takes the user from the preferences, keeps the session and adopts the guest's rows.
        String qqUser = StubServer.addUser("", null, "QQ用户", "");
        // SetQQUserInfoActivity takes the user id from these preferences rather than from an
        // extra. visitorId v1 is the guest whose rows should move to this user.
        app().getSharedPreferences("user_info", 0).edit().putString("userId", qqUser)
                .putString("visitorId", "v1").commit();
        WrongTopicInfo guestRow = new WrongTopicInfo();
        guestRow.setId("g1");
        guestRow.setUserId("v1");
        // The guest row is stored under v1 before the screen opens, so the reassignment can be
        // seen afterwards through find("g1").
        new WrongTopicInfoDAO(app()).save(guestRow);
        Intent qqStart = new Intent(app(), SetQQUserInfoActivity.class).putExtra("nickname", "QQ昵称");
        SetQQUserInfoActivity qq = Robolectric.buildActivity(SetQQUserInfoActivity.class, qqStart).setup().get();
        assertEquals("QQ昵称", text(qq.getWindow().getDecorView(), R.id.userinfo_et_nickname));
        qq.findViewById(R.id.userinfo_et_grade).performClick();
        // The QQ screen opens the grade popup from the grade field itself; grade_4 is stored on
        // the server as the grade checked below.
        popup().getContentView().findViewById(R.id.grade_4).performClick();
        qq.findViewById(R.id.userinfo_bt_submit).performClick();
        waitFor("the QQ screen to close", qq::isFinishing);
        assertEquals("高一", StubServer.user(qqUser).get("grade").getAsString());
        // A Set-Cookie value starting with rememberMe= shows that the screen stored the session
        // from its server call.
        assertTrue(app().getSharedPreferences("user_info", 0).getString("Set-Cookie", "").startsWith("rememberMe="));
        assertEquals(qqUser, new WrongTopicInfoDAO(app()).find("g1").getUserId());
    }

    @Test
    public void olderDetailPagesEditsDeletesAndAsksTeacher() throws Exception {
        WrongTopicInfoDAO dao = new WrongTopicInfoDAO(app());
        ArrayList<WrongTopicInfo> rows = olderRows(dao, "w1", "w2");
        Intent start = new Intent(app(), WrongTopicInfoDetailActivity.class)
                .putExtra("infoList", rows).putExtra("position", 0);
        WrongTopicInfoDetailActivity detail =
                Robolectric.buildActivity(WrongTopicInfoDetailActivity.class, start).setup().get();
        View screen = detail.getWindow().getDecorView();
        // The progress bar is hidden once the first photo has loaded, so the screenshot and the
        // checks below see a finished page.
        waitFor("the photo", () -> !detail.findViewById(R.id.pb).isShown());
        shot(detail, "10-olddetail-1");
        // The counter is 1-based over the list size. Showing a row also counts one review and
        // writes it to the DAO right away.
        assertEquals("1 / 2", text(screen, R.id.detail_per));
        assertEquals("已复习 1 次", text(screen, R.id.detail_reviewCount));
        assertEquals(1, dao.find("w1").getReviewCount());

        // A swipe shows the second row, and the screen stays open.
        swipeLeft(detail.findViewById(R.id.vp));
        assertEquals("2 / 2", text(screen, R.id.detail_per));
        assertFalse(detail.isFinishing());
        shot(detail, "10-olddetail-2");
        assertEquals(1, dao.find("w2").getReviewCount());

        detail.findViewById(R.id.btn_select_wrongtype).performClick();
        // The chosen wrong type is shown on the button and stored in the DAO as its constant name.
        popup().getContentView().findViewById(R.id.wrongtype_3).performClick();
        assertEquals("计算错误", text(screen, R.id.btn_select_wrongtype));
        assertEquals("CALCULATE_ERROR", dao.find("w2").getWrongType());

        detail.findViewById(R.id.detail_other).performClick();
        // Later steps click into this same view after reopening the menu with detail_other. That
        // relies on the screen showing the same popup content again.
        View more = popup().getContentView();
        assertEquals("标记重点", text(more, R.id.hint_emphasis));
        shot(more.getRootView(), "10-olddetail-more");
        more.findViewById(R.id.other_item_1).performClick();
        assertEquals("已标记为重点", ShadowToast.getTextOfLatestToast());
        assertTrue(dao.find("w2").isEmphasis());

        detail.findViewById(R.id.detail_other).performClick();
        more.findViewById(R.id.other_item_2).performClick();
        View note = popup().getContentView();
        // Saving an empty note is refused with a toast, so the note text is set only after that
        // check.
        note.findViewById(R.id.detail_addnote_save).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) note.findViewById(R.id.detail_addnote_note)).setText("辅助线画错了");
        shot(note.getRootView(), "10-olddetail-note");
        note.findViewById(R.id.detail_addnote_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("辅助线画错了", text(screen, R.id.detail_remark));
        assertEquals("辅助线画错了", dao.find("w2").getRemark());

        detail.findViewById(R.id.detail_other).performClick();
        more.findViewById(R.id.other_item_4).performClick();
        View delete = popup().getContentView();
        shot(delete.getRootView(), "10-olddetail-delete");
        // Deleting removes the DAO row and the photo file at once. The server copy goes
        // asynchronously, taking u1's server rows from 2 to 1, and the counter drops to "1 / 1".
        delete.findViewById(R.id.detail_delete_delete).performClick();
        assertNull(dao.find("w2"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "cuotibang/photo/pw2.jpg").exists());
        waitFor("the server's delete", () -> StubServer.oldWrongInfos("u1").size() == 1);
        assertEquals("1 / 1", text(screen, R.id.detail_per));
        shot(detail, "10-olddetail-after-delete");

        // Asking a teacher opens the current thread screen on this question.
        StubServer.addTeacherReply("w1", "先画出辅助线", null, 0);
        assertEquals(" 提问", text(screen, R.id.detail_answer));
        detail.findViewById(R.id.detail_answer).performClick();
        Intent ask = shadowOf(detail).peekNextStartedActivity();
        // After w2 is deleted, the current row is w1, so its id is passed to the teacher thread.
        assertEquals("w1", ask.getStringExtra("id"));
        ConsultTeacherActivity thread = follow(detail, ConsultTeacherActivity.class);
        WrongTopicMessageDAO messages = new WrongTopicMessageDAO(app());
        waitFor("the teacher's reply", () -> messages.queryMessages("w1").size() == 1);
        shot(thread, "10-olddetail-teacher");
    }

    @Test
    public void olderDetailDeletingTheLastOfThreeShowsTheNewLast() throws Exception {
        WrongTopicInfoDAO dao = new WrongTopicInfoDAO(app());
        // Three rows with position 2 open on the last one, w3.
        ArrayList<WrongTopicInfo> rows = olderRows(dao, "w1", "w2", "w3");
        Intent start = new Intent(app(), WrongTopicInfoDetailActivity.class)
                .putExtra("infoList", rows).putExtra("position", 2);
        WrongTopicInfoDetailActivity detail =
                Robolectric.buildActivity(WrongTopicInfoDetailActivity.class, start).setup().get();
        View screen = detail.getWindow().getDecorView();
        waitFor("the photo", () -> !detail.findViewById(R.id.pb).isShown());
        // Deleting the last row shows the new last one, which the next delete removes.
        for (String left : new String[] {"2 / 2", "1 / 1"}) {
            detail.findViewById(R.id.detail_other).performClick();
            popup().getContentView().findViewById(R.id.other_item_4).performClick();
            // Each pass opens the delete confirmation from the menu and confirms it. The first
            // pass removes w3 and shows w2 as "2 / 2"; the second removes w2 and leaves w1 as "1 /
            // 1".
            popup().getContentView().findViewById(R.id.detail_delete_delete).performClick();
            assertEquals(left, text(screen, R.id.detail_per));
        }
        assertNull(dao.find("w2"));
        assertEquals("w1", dao.find("w1").getId());
    }

    /** Older rows of user u1, each with its photo on the device and its copy on the server. */
    private static ArrayList<WrongTopicInfo> olderRows(WrongTopicInfoDAO dao, String... ids) throws Exception {
        // For each id this saves a local row of u1 with photo id "p"+id, subject MATH and review
        // node NODE_1, adds the server copy, and writes a 300×200 JPEG. The photo is blue for w1
        // and green otherwise, so the screenshots tell the pages apart. The rows come back in the
        // order given, which becomes the infoList order.
        ArrayList<WrongTopicInfo> rows = new ArrayList<>();
        for (String id : ids) {
            WrongTopicInfo row = new WrongTopicInfo();
            row.setId(id);
            row.setUserId("u1");
            row.setPhotoId("p" + id);
            row.setSubject("MATH");
            row.setReviewNode("NODE_1");
            dao.save(row);
            rows.add(row);
            StubServer.addOldWrongInfo("u1", id, "p" + id, null, "JUNIOR_1", "MATH", "");
            File photo = new File(Environment.getExternalStorageDirectory(), "cuotibang/photo/p" + id + ".jpg");
            // The photo folder may not exist in a fresh test storage; the result of mkdirs is not
            // checked.
            photo.getParentFile().mkdirs();
            Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            b.eraseColor(id.equals("w1") ? Color.BLUE : Color.GREEN);
            // try-with-resources closes the stream, so the JPEG is complete on disk before any
            // screen reads it.
            try (FileOutputStream out = new FileOutputStream(photo)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return rows;
    }

    /** Drags the pager one page to the left with the finger, as a person swipes. */
    private static void swipeLeft(ViewGroup pager) {
        // Every event shares this down time as the start of one gesture.
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float x = pager.getWidth() * 0.8f;
        // The drag starts 80% across at mid-height. Ten moves, 16 ms apart, each shift 6% of the
        // width left, ending at 20%. For a 1000 px pager that runs from 800 to 200, far enough to
        // turn one page.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pass(16);
            x -= pager.getWidth() * 0.06f;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The long pass lets the pager's settling scroll finish before the caller reads the
        // counter.
        pass(1000);
    }
}
