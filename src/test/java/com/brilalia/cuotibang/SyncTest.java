/*
 * Drives the app's sync under Robolectric: a tap on the home upload button starts
 * UploadWrongService, the test runs that service through a ServiceController, and a sync counts as
 * done once its success toast appears. Downloads and pending deletes are exercised by starting the
 * app again through Welcome, or by a simulated fresh install that wipes local databases,
 * preferences and files while StubServer keeps its data. Questions and reviews are built with the
 * pending flags the app's own screens set, and photos are written to disk so the server's copies
 * can be compared byte for byte. tap() resets ShadowToast first, so a toast check sees only the
 * current sync's toasts.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.Welcome;
import com.brilalia.cuotibang.activity.WrongTopicInfoDetail2Activity;
import com.brilalia.cuotibang.activity.WrongnoteActivity;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.dao.WrongTopicKnowDAO;
import com.brilalia.cuotibang.dao.WrongTopicReviewLogDAO;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.entity.WrongTopicKnowInfo;
import com.brilalia.cuotibang.entity.WrongTopicReviewLog;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.service.UploadWrongService;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.ImageUtils;
import com.brilalia.cuotibang.util.MessageRecieveManager;
import com.brilalia.cuotibang.util.UserInfo;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/**
 * J9: the upload button's chain (UploadWrongService), the downloads MainFragment2 makes on start and
 * login, and pending deletes going up (wrongtopicRemove).
 */
public class SyncTest extends AppTest {

    private static final String PHONE = "13812345678";
    private static final String PASSWORD = "secret1";
    /**
     * Success toast of a sync; synced() polls for it, and the cancel test asserts that it never
     * appears.
     */
    private static final String SYNCED = "错题已同步成功";

    @Test
    public void syncUpDeleteAndGetItBackOnAFreshInstall() throws Exception {
        // The returned id is the one the login must produce, checked on the next lines against
        // UserInfo.
        String userId = StubServer.addUser(PHONE, PASSWORD, "小明", "g7");
        Home2Activity home = home();
        login(home, PHONE, PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(userId, UserInfo.getUserInfo(app).userId);

        // What the user made: a subject of their own, two questions, a review of the first
        // (passed) and a knowledge point on it.
        SubjectInfo own = new SubjectInfo();
        own.setSubjectId(Common.generateId());
        own.setName("奥数");
        own.setUserId(userId);
        own.setSequence(9);
        new SubjectInfoDAO(app).saveOrUpdataAll(Collections.singletonList(own));
        WrongTopicInfo2 a = addQuestion(home, "数学", "题一");
        WrongTopicInfo2 b = addQuestion(home, "英语", "题二");
        // Marks a as ADEPT, with a pending review log and an info-update log, so the upload has to
        // carry the review and the status change.
        review(app, a);
        WrongTopicKnowInfo point = new WrongTopicKnowInfo();
        point.setWrongTopicId(a.getWrongTopicId());
        point.setPointId("p1");
        point.setWrongTopicIdpointId(a.getWrongTopicId() + "p1");
        point.setPointName("有理数");
        point.setUserId(userId);
        // The test later expects queryAll() to be empty after the sync, so this row counts as
        // pending until it is uploaded.
        new WrongTopicKnowDAO(app).saveAll(Collections.singletonList(point));

        // home is reassigned after the fresh install, so it is not effectively final; the
        // anonymous receiver below can only capture this copy.
        Home2Activity first = home;
        ProgressBar bar = home.findViewById(R.id.pb_uplaod);
        // tap() only starts the service intent; the short pass lets the screen show the progress
        // bar and cancel button before the service runs.
        Intent started = tap(home);
        pass(20);
        assertTrue(bar.isShown());
        assertTrue(home.findViewById(R.id.home_bt_upload_cancel).isShown());
        // A one-element array because the anonymous receiver may only capture effectively final
        // locals but must record a value.
        int[] midway = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Takes a snapshot when the broadcast reports the second item done, to prove the
                // bar moves in steps and does not jump straight to full.
                if (intent.getIntExtra("currentUplaodCount", 0) == 2) {
                    midway[0] = bar.getProgress();
                    shot(first, "7-sync-running");
                }
            }
        }, new IntentFilter("UpdateVersionService.UPLOAD_COMPLETE_ONE"));
        // The controller creates the service and delivers startId 1 right away, so the upload
        // chain runs inside the test.
        ServiceController<UploadWrongService> service = run(started);
        synced();
        // The midway value must lie strictly between 0 and the bar's max, and the bar must be
        // hidden once the sync ends.
        assertTrue(midway[0] > 0 && midway[0] < bar.getMax());
        assertFalse(bar.isShown());
        service.destroy();

        // The server has both questions with their photos, the review, the point and the subject.
        assertEquals(2, StubServer.topics(userId).size());
        // Compares the local JPEG with the bytes the server stored under the same photoId, so the
        // photo went up intact.
        assertArrayEquals(Files.readAllBytes(photoFile(a.getPhotoId()).toPath()), StubServer.file(a.getPhotoId()));
        assertArrayEquals(Files.readAllBytes(photoFile(b.getPhotoId()).toPath()), StubServer.file(b.getPhotoId()));
        assertEquals("true", StubServer.reviews(userId).get(0).get("result").getAsString());
        assertEquals("p1", StubServer.pointBinds(userId).get(0).get("pointId").getAsString());
        assertEquals("奥数", StubServer.customSubjects(userId).get(0).get("name").getAsString());
        // ... and the flags that marked them pending are cleared.
        WrongTopicInfo2DAO dao = new WrongTopicInfo2DAO(app);
        WrongTopicInfo2 stored = dao.find(a.getWrongTopicId());
        // The two pending flags are added so that one assertion checks that neither is still set.
        assertEquals(0, stored.getWrongUpdataStatus() + stored.getWrongInfoUpdataStatus());
        assertEquals(0, new WrongTopicReviewLogDAO(app).queryAll(userId).size());
        assertEquals(0, new WrongTopicKnowDAO(app).queryAll().size());

        // Deleting b marks it; syncing again works; the delete goes up when the app starts next.
        WrongTopicInfo2 deleted = dao.find(b.getWrongTopicId());
        // A delete only sets the flag and keeps the row; the test expects it to reach the server
        // when the app next starts, not during the sync below.
        deleted.setWrongDetele(1);
        dao.saveOrUpdata(deleted);
        tapSync(home);
        synced();
        // Starting the app again is what sends the delete: the server copy goes first, then the
        // local row.
        Home2Activity again = relaunch();
        waitFor("the delete to go up", () -> StubServer.topics(userId).size() == 1);
        waitFor("the local row to go", () -> dao.find(b.getWrongTopicId()) == null);
        shot(again, "7-after-delete");

        // A new install, logging in as the same user, gets a back with its photo, review and point.
        freshInstall();
        home = home();
        // A new DAO on the wiped database must find no questions before the login's download.
        assertEquals(0, new WrongTopicInfo2DAO(app).findAll().size());
        login(home, PHONE, PASSWORD);
        RecyclerView adept = home.findViewById(R.id.rv_adept);
        // Only a is expected, because b was deleted on the server and a was reviewed to ADEPT,
        // which places it in the adept list.
        waitFor("the download", () -> adept.getAdapter().getItemCount() == 1);
        home.findViewById(R.id.tv_adept).performClick();
        pass(100);
        // The card's own photo (the review marks above it are image views of the same id).
        ViewGroup card = (ViewGroup) adept.getChildAt(0);
        // The card's own photo is its last child; the review marks before it share the iv_image
        // id, so findViewById could return the wrong one.
        ImageView image = (ImageView) card.getChildAt(card.getChildCount() - 1);
        assertEquals(R.id.iv_image, image.getId());
        byte[] sent = StubServer.file(a.getPhotoId());
        // The width decoded from the server's bytes must match the shown bitmap, which proves the
        // image was loaded from the downloaded file and not from a placeholder.
        int width = BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth();
        waitFor("the photo from the server", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
        shot(home, "7-fresh-install");
        WrongTopicInfo2 back = new WrongTopicInfo2DAO(app).find(a.getWrongTopicId());
        assertEquals("ADEPT", back.getWrongStatus());
        assertEquals("有理数", back.getPointNames());
        assertEquals("true", new WrongTopicReviewLogDAO(app).queryReviewLog(a.getWrongTopicId(), 5).get(0).getResult());
        assertEquals("p1", new WrongTopicKnowDAO(app).queryAll(a.getWrongTopicId()).get(0).getPointId());

        // With the server stopped, a sync fails with its toast and the question stays pending.
        WrongTopicInfo2 c = question(app, "g7_math", "数学", 60);
        new WrongTopicInfo2DAO(app).save(c);
        StubServer.stop();
        ProgressBar bar2 = home.findViewById(R.id.pb_uplaod);
        tapSync(home);
        waitFor("the failure", () -> ShadowToast.showedToast("错题同步失败,请重试"));
        assertFalse(bar2.isShown());
        // After the failed sync the flag is still 1, so the next sync will retry the question.
        assertEquals(1, new WrongTopicInfo2DAO(app).find(c.getWrongTopicId()).getWrongUpdataStatus());
    }

    @Test
    public void uploadChainSendsMarkedEditsAndStopsOnASecondTap() throws Exception {
        String userId = StubServer.addUser(PHONE, PASSWORD, "小明", "g7");
        Home2Activity home = home();
        login(home, PHONE, PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        WrongTopicInfo2DAO dao = new WrongTopicInfo2DAO(app);
        WrongTopicInfo2 a = question(app, "g7_math", "数学", 90);
        // The answer photo gets its own width (70) and so a different image from the question
        // photo.
        a.setCorrectAnswer1PhotoId(savePhoto(70));
        a.setCorrectAnswerRemark("x=2");
        dao.save(a);
        // The first sync puts a on the server with its answer photo and the remark "x=2".
        tapSync(home);
        synced();

        // An edit goes up with only the fields its log marks: a note, an answer photo removed
        // ("2"); the answer text changed without a mark stays as the server had it.
        a = dao.find(a.getWrongTopicId());
        a.setWrongNoteText("注意符号");
        a.setCorrectAnswer1PhotoId("");
        a.setCorrectAnswerRemark("x=3");
        a.setWrongInfoUpdataStatus(1);
        // Each entry names a field the upload must send; "2" marks the answer photo as removed.
        // correctAnswerRemark is not listed, so the server keeps "x=2", as asserted at the end.
        a.setWrongInfoUpdataLog("{wrongNoteText=1, correctAnswer1PhotoId=2}");
        dao.saveOrUpdata(a);
        // Two new questions: a second tap while the first goes up cancels the rest of the chain.
        WrongTopicInfo2 b = question(app, "g7_math", "数学", 80);
        WrongTopicInfo2 c = question(app, "g7_math", "数学", 70);
        dao.save(b);
        dao.save(c);
        ShadowToast.reset();
        View button = home.findViewById(R.id.home_bt_upload);
        button.performClick();
        Intent first = shadowOf(app).getNextStartedService();
        // Built by hand rather than with run(), so the second tap can happen between the first
        // start and the second one.
        UploadWrongService service = Robolectric.buildService(UploadWrongService.class, first).create().get();
        service.onStartCommand(first, 0, 1);
        button.performClick();
        assertEquals("已取消错题同步", ShadowToast.getTextOfLatestToast());
        assertFalse(home.findViewById(R.id.pb_uplaod).isShown());
        // The second tap's intent reaches the service as startId 2, and the service must then stop
        // itself.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        waitFor("the service to stop", () -> shadowOf(service).isStoppedBySelf());
        pass(500);
        assertFalse(ShadowToast.showedToast(SYNCED));
        // One question is still uploading and the server has two topics (a plus one new one), so
        // exactly one of b and c went up before the cancel.
        assertEquals(1, dao.queryAllUploading().size());
        assertEquals(2, StubServer.topics(userId).size());

        // The next sync sends the rest: the other question and the edit.
        tapSync(home);
        synced();
        // The third topic is whichever of b and c the cancel held back, and the edit to a goes up
        // too.
        assertEquals(3, StubServer.topics(userId).size());
        JsonObject edited = null;
        for (JsonObject t : StubServer.topics(userId)) {
            if (t.get("wrongTopicId").getAsString().equals(a.getWrongTopicId())) edited = t;
        }
        assertEquals("注意符号", edited.get("wrongNoteText").getAsString());
        // The removed answer photo arrives as an empty id, not as the old one.
        assertEquals("", edited.get("correctAnswer1PhotoId").getAsString());
        assertEquals("x=2", edited.get("correctAnswerRemark").getAsString());
        assertEquals(0, dao.queryAllUpdataStatus().size() + dao.queryAllUploading().size());
    }

    @Test
    public void noteAloneAndCauseAloneChangedOnTheDetailGoUpAndComeBack() throws Exception {
        String userId = StubServer.addUser(PHONE, PASSWORD, "小明", "g7");
        Home2Activity home = home();
        login(home, PHONE, PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        WrongTopicInfo2 a = question(app, "g7_math", "数学", 90);
        a.setCorrectAnswerRemark("x=2");
        new WrongTopicInfo2DAO(app).save(a);
        tapSync(home);
        synced();
        // The cause picker below needs the base data, which is imported only after this wait on
        // the home screen.
        pass(10000);
        waitFor("the base data import", () -> UserInfo.getUserInfo(app).isUpdataBaseDB);
        // This broadcast makes the home list reload, so the synced question shows up as a card in
        // rv_no_adept.
        home.sendBroadcast(new Intent("com.brilalia.cuotibang.ADD_WRONGTOPIC"));
        waitFor("the card", () -> ((RecyclerView) home.findViewById(R.id.rv_no_adept)).getChildCount() == 1);

        WrongTopicInfoDetail2Activity detail = DetailTest.openCard(home, R.id.rv_no_adept, 0);
        detail.findViewById(R.id.ll_check_compare_rightanswer).performClick();
        detail.findViewById(R.id.ib_note_edit).performClick();
        WrongnoteActivity note = DetailTest.open(detail, WrongnoteActivity.class);
        ((EditText) note.findViewById(R.id.et_wrong_note)).setText("先填中心格");
        note.findViewById(R.id.bt_right).performClick();
        // Delivers the note screen's result to the detail screen, as the system would after
        // bt_right.
        DetailTest.returnResult(detail, note);
        detail.findViewById(R.id.ib_back).performClick();
        DetailTest.returnResult(home, detail);
        tapSync(home);
        synced();
        assertEquals("先填中心格", StubServer.topics(userId).get(0).get("wrongNoteText").getAsString());

        detail = DetailTest.openCard(home, R.id.rv_no_adept, 0);
        detail.findViewById(R.id.ll_error_cause).performClick();
        pass(100);
        PopupWindow causes = shadowOf(app).getLatestPopupWindow();
        // List position 1 is the cause that the server must receive as wc_m2.
        shadowOf((ListView) causes.getContentView().findViewById(R.id.lv_data)).performItemClick(1);
        detail.findViewById(R.id.ib_back).performClick();
        DetailTest.returnResult(home, detail);
        tapSync(home);
        synced();
        assertEquals("wc_m2", StubServer.topics(userId).get(0).get("wrongCauseId").getAsString());

        freshInstall();
        login(home(), PHONE, PASSWORD);
        waitFor("the download", () -> new WrongTopicInfo2DAO(app).find(a.getWrongTopicId()) != null);
        WrongTopicInfo2 back = new WrongTopicInfo2DAO(app).find(a.getWrongTopicId());
        // Both edits made on the detail screen come back on a new install, so each went up on its
        // own sync.
        assertEquals("wc_m2 先填中心格", back.getWrongCauseId() + " " + back.getWrongNoteText());
    }

    @Test
    public void downloadMergeKeepsNewerLocalCopiesAndTakesNewerServerOnes() throws Exception {
        StubServer.addUser(PHONE, PASSWORD, "小明", "g7");
        Home2Activity home = home();
        login(home, PHONE, PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        WrongTopicInfo2DAO dao = new WrongTopicInfo2DAO(app);
        WrongTopicInfo2 a = question(app, "g7_math", "数学", 90);
        WrongTopicInfo2 b = question(app, "g7_math", "数学", 80);
        dao.save(a);
        dao.save(b);
        tapSync(home);
        synced();

        // A teacher answers a; a is edited here after that (newer locally); the copy of b here is
        // older than the server's; c was only made here.
        StubServer.addTeacherReply(a.getWrongTopicId(), "先移项", null, 0);
        WrongTopicInfo2 edited = dao.find(a.getWrongTopicId());
        edited.setWrongNoteText("本机笔记");
        // One minute ahead of now, so the local edit is newer than the server's copy and must
        // survive the download.
        edited.setUpdatedTime(System.currentTimeMillis() + 60000);
        dao.saveOrUpdata(edited);
        WrongTopicInfo2 stale = dao.find(b.getWrongTopicId());
        stale.setWrongNoteText("旧笔记");
        // An updatedTime of 1 ms is older than any server copy, so the download replaces this row
        // and its note becomes "" again.
        stale.setUpdatedTime(1L);
        dao.saveOrUpdata(stale);
        WrongTopicInfo2 c = question(app, "g7_math", "数学", 70);
        dao.save(c);

        relaunch();
        // The reply flag shows that a was merged from the download; the pass lets the rest of the
        // merge finish.
        waitFor("the reply flag", () -> "true".equals(dao.find(a.getWrongTopicId()).getHasNewReply()));
        pass(500);
        assertEquals("本机笔记", dao.find(a.getWrongTopicId()).getWrongNoteText());
        assertEquals("", dao.find(b.getWrongTopicId()).getWrongNoteText());
        // c exists only locally, so the download leaves it pending with status 1.
        assertEquals(1, dao.find(c.getWrongTopicId()).getWrongUpdataStatus());
    }

    @Test
    public void deleteOfflineStaysPendingAndGoesUpOnTheNextStart() throws Exception {
        String userId = StubServer.addUser(PHONE, PASSWORD, "小明", "g7");
        Home2Activity home = home();
        login(home, PHONE, PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        WrongTopicInfo2DAO dao = new WrongTopicInfo2DAO(app);
        WrongTopicInfo2 a = question(app, "g7_math", "数学", 90);
        dao.save(a);
        tapSync(home);
        synced();
        WrongTopicInfo2 deleted = dao.find(a.getWrongTopicId());
        deleted.setWrongDetele(1);
        dao.saveOrUpdata(deleted);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline; the old info is kept so it
        // can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        Home2Activity offline = relaunch();
        pass(2000);
        // Offline, the delete stays queued, the question is hidden from the list, and the server
        // still has it.
        assertEquals(1, dao.queryAllDelete().size());
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.rv_no_adept)).getAdapter().getItemCount());
        assertEquals(1, StubServer.topics(userId).size());

        shadowOf(cm).setActiveNetworkInfo(network);
        relaunch();
        // With the network back, starting again sends the queued delete and then removes the local
        // row.
        waitFor("the delete to go up", () -> StubServer.topics(userId).isEmpty());
        waitFor("the local row to go", () -> dao.find(a.getWrongTopicId()) == null);
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the upload button and runs the service it starts, as the host would. */
    private static ServiceController<UploadWrongService> tapSync(Activity home) {
        return run(tap(home));
    }

    private static Intent tap(Activity home) {
        // Clears earlier toasts so synced() and the cancel checks see only this tap's toasts.
        ShadowToast.reset();
        home.findViewById(R.id.home_bt_upload).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadWrongService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static ServiceController<UploadWrongService> run(Intent started) {
        // Flags 0 and startId 1, the values the system would give a first start of the service.
        return Robolectric.buildService(UploadWrongService.class, started).create().startCommand(0, 1);
    }

    /** Waits for the sync's success toast and lets the screen settle. */
    private static void synced() {
        waitFor("the sync", () -> ShadowToast.showedToast(SYNCED));
        // Gives the screen a second to hide the progress bar and refresh after the toast.
        pass(1000);
    }

    /** Starts the app again from the launcher (not its first start) and returns the home screen. */
    private static Home2Activity relaunch() {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent makes Welcome start as it would from the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        waitFor("the home screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        // follow() picks up the activity Welcome started and returns it as the home screen.
        Home2Activity home = follow(welcome, Home2Activity.class);
        pass(1500);
        return home;
    }

    /** A question as AddSolutionActivity makes it, with its photo saved under its photoId. */
    private static WrongTopicInfo2 question(Context app, String subjectId, String subjectName, int width) {
        UserInfo user = UserInfo.getUserInfo(app);
        WrongTopicInfo2 q = new WrongTopicInfo2();
        q.setWrongTopicId(Common.generateId());
        q.setUserId(user.userId);
        q.setPhotoId(savePhoto(width));
        q.setSubjectId(subjectId);
        q.setSubjectName(subjectName);
        q.setGradeId(user.gradeid);
        q.setGradeName(user.grade);
        long now = System.currentTimeMillis();
        q.setCreatedTime(now);
        q.setUpdatedTime(now);
        // Status 1 is the pending-upload mark the sync looks for.
        q.setWrongUpdataStatus(1);
        return q;
    }

    private static String savePhoto(int width) {
        String id = Common.generateId();
        Bitmap bitmap = Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888);
        // The colour depends on the width, e.g. 90 gives 0xB50F68 with full alpha, so photos of
        // different widths differ in their pixels as well as their size.
        bitmap.eraseColor(0xff000000 | width * 0x020304);
        ImageUtils.saveImage(photoFile(id).getPath(), bitmap);
        return id;
    }

    private static File photoFile(String photoId) {
        // Photos live in the big-image folder as <photoId>.jpg; the server comparisons read this
        // same file.
        return new File(MyApplication.FILE_PATH_IMAGES_BIG + photoId + ".jpg");
    }

    /** A passed review as the detail screen saves it. */
    private static void review(Context app, WrongTopicInfo2 q) {
        long now = System.currentTimeMillis();
        WrongTopicReviewLog log = new WrongTopicReviewLog();
        log.setReviewId(Common.generateId());
        log.setCreatedTime(now);
        log.setUpdatedTime(now);
        log.setResult("true");
        log.setWrongTopicId(q.getWrongTopicId());
        log.setUpdataStatus(1);
        log.setUserId(q.getUserId());
        q.setWrongStatus("ADEPT");
        // 1000*60*60*24*7 = 604,800,000 ms, one week, which still fits in an int before it is
        // widened to long.
        q.setNextReviewTime(now + 1000 * 60 * 60 * 24 * 7);
        q.setLastReviewTime(now);
        q.setUpdatedTime(now);
        q.setWrongInfoUpdataStatus(1);
        // The log names wrongStatus as changed, so the upload sends the ADEPT status with the
        // review.
        q.setWrongInfoUpdataLog("{wrongStatus=1}");
        new WrongTopicReviewLogDAO(app).save(log);
        new WrongTopicInfo2DAO(app).saveOrUpdata(q);
    }

    /** A new install: the app's data and process state go; the server keeps its data. */
    @SuppressWarnings("unchecked")
    private static void freshInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearRegisteredReceivers();
        // DbUtils caches one instance per database in a static map; without closing and clearing
        // them, the next DAO would reuse the open handle after the files are deleted.
        Field instances = DbUtils.class.getDeclaredField("INSTANCES");
        Field db = DbUtils.class.getDeclaredField("db");
        instances.setAccessible(true);
        db.setAccessible(true);
        Map<String, DbUtils> open = (Map<String, DbUtils>) instances.get(null);
        for (DbUtils d : open.values()) {
            ((SQLiteDatabase) db.get(d)).close();
        }
        open.clear();
        String[] prefs = new File(app.getDataDir(), "shared_prefs").list();
        for (String name : prefs == null ? new String[0] : prefs) {
            name = name.replace(".xml", "");
            // Clears each cached preferences object as well as deleting its file, so no values
            // stay in memory.
            app.getSharedPreferences(name, 0).edit().clear().commit();
            app.deleteSharedPreferences(name);
        }
        deleteFiles(app.getDataDir());
        // Two levels above the big-image folder, which covers the app's external image files.
        deleteFiles(new File(MyApplication.FILE_PATH_IMAGES_BIG).getParentFile().getParentFile());
        resetSingletons();
        // Static state that would otherwise carry over into the new install.
        MessageRecieveManager.isManual = false;
    }

    /** Deletes the files under dir, keeping its folders as the app made them. */
    private static void deleteFiles(File dir) {
        File[] children = dir.listFiles();
        for (File f : children == null ? new File[0] : children) {
            // Only files are deleted, recursively; the folders stay, since the app expects the
            // ones it created to exist.
            if (f.isDirectory()) {
                deleteFiles(f);
            } else {
                f.delete();
            }
        }
    }
}
