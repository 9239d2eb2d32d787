/*
 * Drives the question detail screen under Robolectric, from the home list through each editor and
 * back. Most tests seed questions with addTwoQuestions, tap a card with openCard, and step through
 * child screens with open and returnResult, which replay by hand the start-for-result round trip
 * that Robolectric does not run between activities. Every intent goes through parcelled, so extras
 * are serialized as they would be between processes. Checks read the views, rows fetched back
 * through WrongTopicInfo2DAO by find, and image files under MyApplication.FILE_PATH_IMAGES_BIG.
 * Asynchronous loading and saving is gated by the inherited waitFor and pass helpers.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilalia.cuotibang.activity.AnalysisEditActivity;
import com.brilalia.cuotibang.activity.EditSolutionActivity;
import com.brilalia.cuotibang.activity.EditWrongActivity;
import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.PhotoViewActivity;
import com.brilalia.cuotibang.activity.WrongTopicInfoDetail2Activity;
import com.brilalia.cuotibang.activity.WrongnoteActivity;
import com.brilalia.cuotibang.adapter.WrongTopicAdapter;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.dao.WrongTopicReviewLogDAO;
import com.brilalia.cuotibang.entity.ConformityKnowPoint;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.OperationLog.WrongOperation;
import com.brilalia.cuotibang.entity.WrongTopicReviewLog;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.ImageUtils;
import com.brilalia.cuotibang.util.UserInfo;
import com.brilalia.cuotibang.view.MyCropImage;
import com.lidroid.xutils.BitmapUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The question detail (WrongTopicInfoDetail2Activity), opened from a card on the home screen:
 * review, the edit screens and their results, wrong cause and knowledge points, delete.
 */
public class DetailTest extends AppTest {

    /**
     * Follows the English question through one right review and then one wrong review, checking
     * the stored status, the review log and the icons its card shows on each tab.
     */
    @Test
    public void reviewRightThenWrongMovesTheCardBetweenTabs() {
        Home2Activity home = home();
        addTwoQuestions(home, true);
        RecyclerView notMastered = home.findViewById(R.id.rv_no_adept);
        RecyclerView mastered = home.findViewById(R.id.rv_adept);
        assertEquals("英语", subjectOf(notMastered, 0)); // newest first
        // Position 0 of the not-mastered list is the English card, because addTwoQuestions gives
        // it the later creation time.
        WrongTopicInfoDetail2Activity detail = openCard(home, R.id.rv_no_adept, 0);
        // The photo loads asynchronously, so the screenshot and paging wait until the image view
        // has a drawable.
        waitFor("the photo", () -> ((ImageView) detail.findViewById(R.id.iv_wrongtopic_image)).getDrawable() != null);
        shot(detail, "6-detail");
        // Paging forward and back checks the counter format, position over total, and returns to
        // the English question before it is reviewed.
        detail.findViewById(R.id.bt_browse_next_page).performClick();
        assertEquals("2/2", text(detail, R.id.tv_wrongtopic_num));
        detail.findViewById(R.id.bt_browse_previous_page).performClick();
        assertEquals("1/2", text(detail, R.id.tv_wrongtopic_num));

        // Compare with the answer, then "已经掌握": a review log, mastered, next review in 7 days,
        // and on to the next question.
        detail.findViewById(R.id.ll_check_compare_rightanswer).performClick();
        pass(100);
        assertEquals("答案2", text(detail, R.id.tv_rightanswe_content));
        shot(detail, "6-compare");
        // After a right answer the screen moves on to the next question, so the counter reads 2/2
        // while the stored English row is the one checked.
        detail.findViewById(R.id.bt_answer_right).performClick();
        assertEquals("不错喔，掌握一道错题了", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", text(detail, R.id.tv_wrongtopic_num));
        WrongTopicInfo2 english = find(detail, "英语");
        assertEquals("ADEPT", english.getWrongStatus());
        // The review interval is the difference of the two stored times: 7 × 24 × 3600 × 1000 =
        // 604,800,000 ms.
        assertEquals(7L * 24 * 3600 * 1000, english.getNextReviewTime() - english.getLastReviewTime());
        // The first entry returned for this question must record the right answer as the string
        // "true".
        assertEquals("true", new WrongTopicReviewLogDAO(detail).queryReviewLog(english.getWrongTopicId(), 5).get(0).getResult());
        detail.findViewById(R.id.ib_back).performClick();
        // Back finishes the detail, and returnResult delivers its result to home, which then
        // reloads both lists.
        returnResult(home, detail);
        waitFor("the card among the mastered", () -> count(mastered) == 1 && count(notMastered) == 1);
        // Switches to the mastered tab so its list is showing before its child views are read.
        home.findViewById(R.id.tv_adept).performClick();
        pass(100);
        assertEquals("英语", subjectOf(mastered, 0));
        assertArrayEquals(new int[] {R.drawable.review_log_right}, reviewIcons(mastered, 0));

        // From the mastered tab, "还没掌握" on its only card: the screen closes, the card goes back.
        WrongTopicInfoDetail2Activity again = openCard(home, R.id.rv_adept, 0);
        again.findViewById(R.id.ll_check_compare_rightanswer).performClick();
        again.findViewById(R.id.bt_answer_error).performClick();
        assertEquals("没关系，多复习总会掌握的", ShadowToast.getTextOfLatestToast());
        assertEquals("NOT_ADEPT", find(again, "英语").getWrongStatus());
        returnResult(home, again);
        waitFor("the card back among the not mastered", () -> count(mastered) == 0 && count(notMastered) == 2);
        home.findViewById(R.id.tv_no_adept).performClick();
        pass(100);
        // Both cards are now in the not-mastered list, so the English card's position is looked up
        // instead of assumed.
        int at = "英语".equals(subjectOf(notMastered, 0)) ? 0 : 1;
        // Icons are read left to right: the earlier right review, then the wrong one.
        assertArrayEquals(new int[] {R.drawable.review_log_right, R.drawable.review_log_error}, reviewIcons(notMastered, at));
        shot(home, "6-reviewed");
    }

    /**
     * Edits the math question's note, analysis, photo and answer through their editor screens,
     * then checks both the detail views and the saved row and files.
     */
    @Test
    public void editsShowOnTheDetailAndAreSaved() throws Exception {
        Home2Activity home = home();
        addTwoQuestions(home, true);
        // Position 1 is the math card, the older of the two.
        WrongTopicInfoDetail2Activity detail = openCard(home, R.id.rv_no_adept, 1);
        detail.findViewById(R.id.ll_check_compare_rightanswer).performClick();

        // The note: leaving with changes asks first (取消 stays), then 保存 brings it back.
        detail.findViewById(R.id.ib_note_edit).performClick();
        WrongnoteActivity note = open(detail, WrongnoteActivity.class);
        ((EditText) note.findViewById(R.id.et_wrong_note)).setText("先通分");
        // With unsaved text, back opens a confirm dialog instead of closing the note screen.
        note.onBackPressed();
        pass(100);
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals("确定放弃修改？", ((TextView) leave.findViewById(R.id.tv_title)).getText().toString());
        shot(leave.getWindow().getDecorView(), "6-note-leave");
        // Cancel must leave the note screen open; the following assertion fails if it finished.
        leave.findViewById(R.id.btn_cancel).performClick();
        assertFalse(note.isFinishing());
        // Saving finishes the note screen with a result that returnResult passes to the detail.
        note.findViewById(R.id.bt_right).performClick();
        returnResult(detail, note);
        assertEquals("先通分", text(detail, R.id.tv_note_content));

        detail.findViewById(R.id.ib_analysis_edit).performClick();
        AnalysisEditActivity analysis = open(detail, AnalysisEditActivity.class);
        ((EditText) analysis.findViewById(R.id.et_analysis_info)).setText("分母不同");
        analysis.findViewById(R.id.bt_right).performClick();
        returnResult(detail, analysis);
        assertEquals("分母不同", text(detail, R.id.tv_analysis_content));

        // The photo: a black block and a quarter turn.
        detail.findViewById(R.id.ib_detail_edit).performClick();
        EditWrongActivity edit = open(detail, EditWrongActivity.class);
        edit.findViewById(R.id.ll_add_black).performClick();
        edit.findViewById(R.id.ll_add_black).performClick();
        // A quarter turn swaps the 300x200 photo to 200x300, which the size checks at the end rely
        // on.
        edit.findViewById(R.id.ll_rotate).performClick();
        pass(100);
        shot(edit, "6-editwrong");
        edit.findViewById(R.id.ll_submit).performClick();
        // The photo is saved off the main thread, and returnResult asserts that the child is
        // finishing, so the test waits for that first.
        waitFor("the photo saved", edit::isFinishing);
        returnResult(detail, edit);

        // The answer: new text, and a part of the question photo cropped as answer 1.
        detail.findViewById(R.id.ib_rightanswe_edit).performClick();
        EditSolutionActivity solution = open(detail, EditSolutionActivity.class);
        ((EditText) solution.findViewById(R.id.et_remark)).setText("x=2");
        // Opens the crop and accepts it straight away; the cropped part becomes answer photo 1.
        solution.findViewById(R.id.iv_operation_crop).performClick();
        solution.findViewById(R.id.bt_crop_ok).performClick();
        pass(100);
        shot(solution, "6-solution");
        solution.findViewById(R.id.ll_ok).performClick();
        waitFor("the answer saved", solution::isFinishing);
        returnResult(detail, solution);
        assertEquals("x=2", text(detail, R.id.tv_rightanswe_content));
        waitFor("answer 1", () -> ((ImageView) detail.findViewById(R.id.iv_rightanswe_1)).getDrawable() != null);

        // Leaving the detail comes before reading the row, and the assertions below expect every
        // edit in it.
        detail.findViewById(R.id.ib_back).performClick();
        WrongTopicInfo2 saved = find(detail, "数学");
        assertEquals("先通分", saved.getWrongNoteText());
        assertEquals("分母不同", saved.getWrongAnalysisRemark());
        assertEquals("x=2", saved.getCorrectAnswerRemark());
        // The answer crop must exist as its own file under the new answer photo id.
        assertTrue(new File(MyApplication.FILE_PATH_IMAGES_BIG + saved.getCorrectAnswer1PhotoId() + ".jpg").exists());
        Bitmap turned = BitmapFactory.decodeFile(MyApplication.FILE_PATH_IMAGES_BIG + saved.getPhotoId() + ".jpg");
        assertEquals(200, turned.getWidth());
        assertEquals(300, turned.getHeight());
        // (100, 150) is the centre of the turned 200x300 photo; a red channel under 32 there means
        // a near-black pixel.
        assertTrue(Color.red(turned.getPixel(100, 150)) < 32); // the black block
    }

    /**
     * Sets a wrong cause and two knowledge points on the math question, checks that both show
     * after reopening, then deletes the question.
     */
    @Test
    public void causeAndKnowledgePointsShowAfterReopening() {
        Home2Activity home = home();
        addTwoQuestions(home, true);
        WrongTopicInfoDetail2Activity detail = openCard(home, R.id.rv_no_adept, 1);

        // The causes offered are those of the subject's kind (数学: MATH).
        detail.findViewById(R.id.ll_error_cause).performClick();
        pass(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView causes = popup.getContentView().findViewById(R.id.lv_data);
        // Two causes are offered for the math kind; tapping the first closes the popup and shows
        // its text.
        assertEquals(2, causes.getAdapter().getCount());
        shot(popup.getContentView().getRootView(), "6-causes");
        shadowOf(causes).performItemClick(0);
        assertFalse(popup.isShowing());
        assertEquals("计算错误", text(detail, R.id.tv_error_cause));

        // Knowledge points: a teaching version, then the question's grade is chosen, then two points.
        detail.findViewById(R.id.ll_know_name).performClick();
        pass(100);
        ListView versions = detail.findViewById(R.id.lv_tacher_version);
        assertEquals(2, versions.getAdapter().getCount());
        shot(detail, "6-versions");
        // The order of the two versions is not fixed, so the index of 人教版 is looked up and the
        // other one is 1 - rj.
        int rj = "人教版".equals(((ConformityKnowPoint) versions.getAdapter().getItem(0)).getTeachingVersionName()) ? 0 : 1;
        shadowOf(versions).performItemClick(rj);
        pass(100);
        View picker = detail.findViewById(R.id.include_know_point);
        assertEquals("人教版(数学)", ((TextView) picker.findViewById(R.id.tv_tacher_version_name)).getText().toString());
        ListView grades = detail.findViewById(R.id.lv_tacher_version_grade);
        // The first grade row shows 初一 and is already selected, matching the grade that
        // addTwoQuestions saved.
        TextView grade = grades.getChildAt(0).findViewById(R.id.tv_tacher_version_name);
        assertEquals("初一", grade.getText().toString());
        assertTrue(grade.isSelected());
        // Another version's grades replace these (北师大版 has 初一 alone), then back to 人教版.
        picker.findViewById(R.id.tv_tacher_version_name).performClick();
        shadowOf(versions).performItemClick(1 - rj);
        pass(100);
        // Choosing 北师大版 replaces the grade rows with its single grade.
        assertEquals(1, grades.getChildCount());
        picker.findViewById(R.id.tv_tacher_version_name).performClick();
        shadowOf(versions).performItemClick(rj);
        pass(100);
        ListView points = detail.findViewById(R.id.lv_know_point);
        // 人教版 初一 offers three points; the first two are ticked, and confirming joins their names
        // with a comma.
        assertEquals(3, points.getChildCount());
        points.getChildAt(0).performClick();
        points.getChildAt(1).performClick();
        pass(100);
        shot(detail, "6-points");
        detail.findViewById(R.id.bt_know_confirm).performClick();
        assertEquals("有理数,一元一次方程", text(detail, R.id.tv_know_name));
        detail.findViewById(R.id.ib_back).performClick();
        returnResult(home, detail);

        RecyclerView list = home.findViewById(R.id.rv_no_adept);
        // Waits until home has reloaded the list and the math card carries point names, so
        // reopening reads the saved data.
        waitFor("the list read again", () -> ((WrongTopicAdapter) list.getAdapter()).getData().get(1).getPointNames().length() > 0);
        WrongTopicInfoDetail2Activity reopened = openCard(home, R.id.rv_no_adept, 1);
        assertEquals("有理数,一元一次方程", text(reopened, R.id.tv_know_name));
        assertEquals("计算错误", text(reopened, R.id.tv_error_cause));
        // The version is kept for the subject: the points open at once, the two chosen checked.
        reopened.findViewById(R.id.ll_know_name).performClick();
        pass(100);
        ListView again = reopened.findViewById(R.id.lv_know_point);
        // Rows 1 and 2 are the second and third points: the second was chosen and the third was
        // not.
        assertTrue(checked(again, 1));
        assertFalse(checked(again, 2));

        // Deleted, it leaves the list.
        reopened.findViewById(R.id.ib_detail_delete).performClick();
        // Confirming the delete dialog removes the row and shows the success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        reopened.findViewById(R.id.ib_back).performClick();
        returnResult(home, reopened);
        waitFor("one card", () -> count(list) == 1);
        // Only the English question remains at position 0.
        assertEquals("英语", ((WrongTopicAdapter) list.getAdapter()).getData().get(0).getSubjectName());
    }

    /**
     * Starts the detail directly with a one-question list, no home screen involved, to check the
     * review interval after an earlier right review and the update log of a cleared analysis
     * photo.
     */
    @Test
    public void secondRightReviewIsDueInAWeekAndAClearedAnalysisPhotoIsLogged() {
        Context context = RuntimeEnvironment.getApplication();
        WrongTopicInfo2 info = new WrongTopicInfo2();
        info.setWrongTopicId(Common.generateId());
        info.setPhotoId(Common.generateId());
        info.setSubjectName("数学");
        info.setWrongAnalysisPhotoId(Common.generateId());
        // Both the question photo and the analysis photo are written to disk first, so the detail
        // and the analysis editor have files to show.
        ImageUtils.saveImage(MyApplication.FILE_PATH_IMAGES_BIG + info.getPhotoId() + ".jpg", photo(0));
        ImageUtils.saveImage(MyApplication.FILE_PATH_IMAGES_BIG + info.getWrongAnalysisPhotoId() + ".jpg", photo(1));
        WrongTopicReviewLog right = new WrongTopicReviewLog();
        right.setResult("true");
        info.getWrongTopicReviewLog().add(right); // the newest earlier review was right
        ArrayList<WrongTopicInfo2> list = new ArrayList<>();
        list.add(info);
        Intent start = new Intent(context, WrongTopicInfoDetail2Activity.class)
                .putExtra("WrongTopicList", list).putExtra("position", 0);
        WrongTopicInfoDetail2Activity detail =
                Robolectric.buildActivity(WrongTopicInfoDetail2Activity.class, parcelled(start)).setup().get();
        detail.findViewById(R.id.ll_check_compare_rightanswer).performClick();
        detail.findViewById(R.id.ib_analysis_edit).performClick();
        AnalysisEditActivity analysis = open(detail, AnalysisEditActivity.class);
        // Tapping the analysis photo in the editor clears it before saving.
        analysis.findViewById(R.id.im_analysis_photo).performClick(); // clears the photo
        analysis.findViewById(R.id.bt_right).performClick();
        returnResult(detail, analysis);
        // A right answer here follows the earlier right review added to the list, and it saves the
        // row read back below.
        detail.findViewById(R.id.bt_answer_right).performClick();

        WrongTopicInfo2 saved = new WrongTopicInfo2DAO(context).find(info.getWrongTopicId());
        assertEquals(7L * 24 * 3600 * 1000, saved.getNextReviewTime() - saved.getLastReviewTime());
        WrongOperation log = new WrongOperation();
        // WrongOperation reads the row's update log so that single fields can be checked.
        log.setOperationMap(saved.getWrongInfoUpdataLog());
        assertEquals("", saved.getWrongAnalysisPhotoId());
        assertEquals("2", log.getWrongAnalysisPhotoId()); // a clear, which the sync sends as one
    }

    /**
     * Moves the math photo and a new answer photo to the stub server only, then checks that the
     * detail, the answer editor, the photo editor and the viewer all work from the bitmap caches.
     */
    @Test
    public void photosOnTheServerOnlyAreEditedFromTheCaches() throws Exception {
        Home2Activity home = home();
        addTwoQuestions(home, true);
        // The question's photo and its answer photo are on the server only, as after a sync.
        WrongTopicInfo2 math = find(home, "数学");
        File local = new File(MyApplication.FILE_PATH_IMAGES_BIG + math.getPhotoId() + ".jpg");
        byte[] bytes = Files.readAllBytes(local.toPath());
        // Deleting the local file leaves the server copy as the only source of the photo.
        assertTrue(local.delete());
        // The answer photo gets a new id but the same bytes, and both are registered with
        // StubServer.
        math.setCorrectAnswer1PhotoId(Common.generateId());
        StubServer.addPhoto(math.getPhotoId(), bytes);
        StubServer.addPhoto(math.getCorrectAnswer1PhotoId(), bytes);
        new WrongTopicInfo2DAO(home).saveOrUpdata(math);
        // The broadcast makes home reread the rows, so the card carries the new answer photo id.
        home.sendBroadcast(new Intent("com.brilalia.cuotibang.ADD_WRONGTOPIC"));
        RecyclerView list = home.findViewById(R.id.rv_no_adept);
        waitFor("the list read again", () -> ((WrongTopicAdapter) list.getAdapter()).getData().get(1).getCorrectAnswer1PhotoId().length() > 0);
        WrongTopicInfoDetail2Activity detail = openCard(home, R.id.rv_no_adept, 1);
        detail.findViewById(R.id.ll_check_compare_rightanswer).performClick();
        ImageView photo = detail.findViewById(R.id.iv_wrongtopic_image);
        ImageView answer = detail.findViewById(R.id.iv_rightanswe_1);
        waitFor("the photos from the server", () -> photo.getDrawable() != null && answer.getDrawable() != null);

        // The answer editor takes both from the memory cache and, saved and closed, leaves them
        // to the screens that draw them too.
        detail.findViewById(R.id.ib_rightanswe_edit).performClick();
        // Built through a controller rather than open, so the editor can be destroyed before the
        // detail's bitmaps are checked.
        ActivityController<EditSolutionActivity> solution = Robolectric.buildActivity(EditSolutionActivity.class,
                parcelled(shadowOf(detail).getNextStartedActivity())).setup();
        solution.get().findViewById(R.id.ll_ok).performClick();
        waitFor("the answer saved", solution.get()::isFinishing);
        solution.destroy();
        // The detail still draws both bitmaps after the editor is gone, so neither may have been
        // recycled.
        assertFalse(((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
        assertFalse(((BitmapDrawable) answer.getDrawable()).getBitmap().isRecycled());

        // In a new process the memory cache is empty: the editors read the disk cache; the photo
        // turned alone is saved under a new id.
        MyApplication.bitmapUtils = new BitmapUtils(home);
        Intent edit = new Intent(home, EditWrongActivity.class).putExtra("photoId", math.getPhotoId());
        EditWrongActivity wrong = Robolectric.buildActivity(EditWrongActivity.class, edit).setup().get();
        wrong.findViewById(R.id.ll_rotate).performClick();
        wrong.findViewById(R.id.ll_submit).performClick();
        waitFor("the photo saved", wrong::isFinishing);
        // Turning only the photo returns a result whose photoId differs from the original.
        assertNotEquals(math.getPhotoId(), shadowOf(wrong).getResultIntent().getStringExtra("photoId"));
        Intent answers = new Intent(home, EditSolutionActivity.class).putExtra("WrongTopic", math);
        EditSolutionActivity again = Robolectric.buildActivity(EditSolutionActivity.class, answers).setup().get();
        assertNotNull(((MyCropImage) again.findViewById(R.id.cimg)).getSourceImage());

        // The viewer's turn with no photo shown (the server has none under this id) does nothing.
        Intent view = new Intent(home, PhotoViewActivity.class).putExtra("imageUrl", Common.generateId());
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, view).setup().get();
        pass(100);
        viewer.findViewById(R.id.button_right).performClick();
        // The turn button must neither fail nor close the viewer when no photo is loaded.
        assertFalse(viewer.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Saves two questions with their photos as AddSolutionActivity does (数学 then 英语, with or
     * without an answer text), tells the list as it does, and waits for both cards and for the base
     * data import that opening a card waits on.
     */
    static void addTwoQuestions(Home2Activity home, boolean withAnswers) {
        // Every question is saved under the current user's id, so the home lists pick them up.
        Context context = RuntimeEnvironment.getApplication();
        UserInfo user = UserInfo.getUserInfo(context);
        String[][] subjects = {{"g7_math", "数学"}, {"g7_english", "英语"}};
        for (int i = 0; i < 2; i++) {
            WrongTopicInfo2 info = new WrongTopicInfo2();
            String photoId = Common.generateId();
            info.setWrongTopicId(Common.generateId());
            info.setUserId(user.userId);
            info.setPhotoId(photoId);
            info.setSubjectId(subjects[i][0]);
            info.setSubjectName(subjects[i][1]);
            info.setGradeId("g7"); // the grade 初一 (home() leaves the user's grade 未知)
            info.setGradeName("初一");
            // Creation times are 2000 ms and 1000 ms before now for i = 0 and 1, so 英语 is the
            // newer and lists first.
            info.setCreatedTime(System.currentTimeMillis() - 1000 * (2 - i));
            info.setUpdatedTime(info.getCreatedTime());
            info.setWrongUpdataStatus(1);
            info.setCorrectAnswerRemark(withAnswers ? "答案" + (i + 1) : "");
            // The photo is written under its id before the row is saved, so any screen that loads
            // the row also finds the file.
            ImageUtils.saveImage(MyApplication.FILE_PATH_IMAGES_BIG + photoId + ".jpg", photo(i));
            new WrongTopicInfo2DAO(context).save(info);
        }
        // This broadcast makes the home screen reload its lists.
        home.sendBroadcast(new Intent("com.brilalia.cuotibang.ADD_WRONGTOPIC"));
        pass(10000);
        // Opening a card waits on the base data import, so the helper waits for it too.
        waitFor("the base data import", () -> user.isUpdataBaseDB);
        waitFor("two cards", () -> ((RecyclerView) home.findViewById(R.id.rv_no_adept)).getChildCount() == 2);
    }

    /** A 300x200 photo: white with a black band and the question's number of dots. */
    static Bitmap photo(int i) {
        // 300 wide and 200 tall; the quarter turn in editsShowOnTheDetailAndAreSaved expects
        // exactly these sizes swapped.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        // A default Paint fills in opaque black, giving the band and the dots.
        Paint p = new Paint();
        c.drawRect(20, 20, 280, 60, p);
        // The loop draws i + 1 dots, 60 px apart from x = 50: i = 1 gives dots at 50 and 110.
        for (int k = 0; k <= i; k++) {
            c.drawCircle(50 + 60 * k, 130, 20, p);
        }
        return b;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts adapter items, not laid-out children, so it also counts cards that are not on screen.
     */
    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static String subjectOf(RecyclerView list, int position) {
        // Reads the laid-out child at this index, which equals the adapter position only while
        // every card is on screen.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_subject)).getText().toString();
    }

    /** The review icons a card shows, left to right. */
    static int[] reviewIcons(RecyclerView list, int position) {
        RecyclerView icons = list.getChildAt(position).findViewById(R.id.rv_reviewlog);
        int[] ids = new int[icons.getChildCount()];
        for (int i = 0; i < ids.length; i++) {
            ImageView icon = icons.getChildAt(i).findViewById(R.id.iv_image);
            // Robolectric's shadow records the resource a drawable was loaded from, so icons are
            // compared by drawable resource id.
            ids[i] = shadowOf(icon.getDrawable()).getCreatedFromResId();
        }
        return ids;
    }

    /** The saved row of the question of this subject. */
    static WrongTopicInfo2 find(Context context, String subject) {
        // Returns the first row with a matching subject name, or null if there is none; callers
        // dereference the result directly.
        for (WrongTopicInfo2 info : new WrongTopicInfo2DAO(context).findAll()) {
            if (subject.equals(info.getSubjectName())) {
                return info;
            }
        }
        return null;
    }

    /** Opens the screen {@code from} started last; its extras go through a Parcel as on a device. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the intent the screen started last and checks that it targets the expected class
        // before building that screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs the created screen through create, start and resume, and pass then lets work
        // it has posted run.
        T a = Robolectric.buildActivity(type, parcelled(next)).setup().get();
        pass(100);
        return a;
    }

    static Intent parcelled(Intent intent) {
        // getNextStartedActivity and getResultIntent can return null, and that passes through
        // unchanged.
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        // Writing to a Parcel and reading it back gives a copy whose extras are newly built
        // objects, so the two activities never share the instances in them.
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The copy is fully read by this point, so the Parcel can go back to its pool.
        p.recycle();
        return copy;
    }

    static boolean checked(ListView points, int row) {
        ImageView mark = points.getChildAt(row).findViewById(R.id.iv_know_ponit_checked);
        // The mark's drawable is assumed to be a BitmapDrawable; another drawable type would throw
        // a ClassCastException here.
        return ((BitmapDrawable) mark.getDrawable()).getBitmap() != null; // review_log_right, or none
    }

    /** Taps the card at this position of a list (rv_no_adept or rv_adept) and opens the detail. */
    static WrongTopicInfoDetail2Activity openCard(Home2Activity home, int list, int position) {
        RecyclerView rv = home.findViewById(list);
        // The click goes to the card's ll_item view, the part of the card that opens the detail.
        rv.getChildAt(position).findViewById(R.id.ll_item).performClick();
        return open(home, WrongTopicInfoDetail2Activity.class);
    }

    /** Hands the result the child set back to the activity that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        // Only a finishing child has a final result, so delivering one from a screen that is still
        // open would prove nothing.
        assertTrue(child.isFinishing());
        // receiveResult delivers the result to the parent's onActivityResult, matched by the
        // intent the child was started with.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                parcelled(shadowOf(child).getResultIntent()));
        pass(100);
    }
}
