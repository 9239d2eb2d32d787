/*
 * Walks the add-question flow under Robolectric, from the home screen to the saved card, and
 * checks the stored result both through WrongTopicInfo2DAO and in the image files. Photos come
 * from shared helpers given a colour and a text, so later checks can tell the question part from
 * the answers by colour (hasRed) and by size. Screens hand over through recorded activity starts:
 * follow() opens the next one, and where the app waits for an activity result, the test delivers
 * it by hand with receiveResult. toPuzzle and waitForCard are the steps that the puzzle tests
 * share.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalia.cuotibang.activity.AddSolutionActivity;
import com.brilalia.cuotibang.activity.CommonCroperActivity;
import com.brilalia.cuotibang.activity.CroperActivity2;
import com.brilalia.cuotibang.activity.CustomSubjectActivity;
import com.brilalia.cuotibang.activity.FAQDetailActivity;
import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.PuzzleActivity;
import com.brilalia.cuotibang.adapter.WrongTopicAdapter;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Adding a wrong question from the home screen's list: camera or album, CroperActivity2 (subject,
 * custom subject, rotate, colour, a second photo joined in PuzzleActivity), AddSolutionActivity
 * (answer text, answer photos), then the card in the not-mastered list.
 */
public class AddQuestionTest extends AppTest {

    @Test
    public void albumQuestionWithCustomSubjectAndAnswerPhotos() throws Exception {
        Home2Activity home = home();
        openAdd(home);
        shot(home, "5-add-open");
        tapDrawn(home, home.findViewById(R.id.iv_add_album));
        // A red picture, so that the question photo can later be told apart from the blue answer
        // photos.
        pickImage(home, Color.RED, "x+1=4");
        CroperActivity2 crop = follow(home, CroperActivity2.class);
        pass(100);
        shot(crop, "5-crop");
        crop.findViewById(R.id.ib_detail_help).performClick();
        FAQDetailActivity help = follow(crop, FAQDetailActivity.class);
        assertEquals("如何录入错题", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());

        // No subject yet: 确定 refuses.
        crop.findViewById(R.id.ll_ok).performClick();
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
        // Half a second later nothing has been started, so the refusal is not merely slow.
        pass(500);
        assertNull(shadowOf(crop).peekNextStartedActivity());

        // 自定义: a subject of one's own, chosen in the reloaded list; turned left, original colours.
        crop.findViewById(R.id.tv_custom).performClick();
        CustomSubjectActivity custom = follow(crop, CustomSubjectActivity.class);
        RecyclerView rows = custom.findViewById(R.id.rv_subject);
        pass(100);
        // The last row of the list is the one for adding a subject; the rows before it are
        // existing subjects.
        View addRow = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView;
        ((EditText) addRow.findViewById(R.id.et_custom_subject_subjectname)).setText("生物");
        addRow.findViewById(R.id.tv_custom_subject_confirm_last).performClick();
        custom.findViewById(R.id.bt_right).performClick();
        // The result is delivered by hand: receiveResult finds the request by the intent custom
        // was started with and takes the result code custom set; no data is passed.
        shadowOf(crop).receiveResult(custom.getIntent(), shadowOf(custom).getResultCode(), null);
        pass(100);
        // The reloaded list now offers the new subject.
        chooseSubject(crop, "生物");
        crop.findViewById(R.id.ll_rotate).performClick();
        crop.findViewById(R.id.color_original).performClick();
        pass(100);
        shot(crop, "5-crop-custom-rotated");
        crop.findViewById(R.id.ll_ok).performClick();
        // Leaving the crop screen can take time, so the test waits until the start is recorded.
        waitFor("the answer screen", () -> shadowOf(crop).peekNextStartedActivity() != null);
        AddSolutionActivity add = follow(crop, AddSolutionActivity.class);

        // The answer text, an album photo cropped in CommonCroperActivity, a part of the question photo.
        ((EditText) add.findViewById(R.id.et_remark)).setText("移项得 x=3");
        add.findViewById(R.id.iv_operation_album).performClick();
        // The returned file is the picked image on the device; its bytes are kept for comparison
        // after the retake.
        File album = pickImage(add, Color.BLUE, "x=3");
        byte[] picked = Files.readAllBytes(album.toPath());
        CommonCroperActivity answerCrop = follow(add, CommonCroperActivity.class);
        pass(100);
        shot(answerCrop, "5-answer-crop");
        // 重拍: the new photo does not take the album photo's place on the device.
        answerCrop.findViewById(R.id.button_repeat).performClick();
        takePhoto(answerCrop, Color.BLUE, "x = 3");
        // Identical bytes show that the retake was written somewhere else.
        assertArrayEquals(picked, Files.readAllBytes(album.toPath()));
        answerCrop.findViewById(R.id.button_submit).performClick();
        waitFor("the answer crop", answerCrop::isFinishing);
        // As with the custom subject, the crop screen's result is delivered by hand.
        shadowOf(add).receiveResult(answerCrop.getIntent(), shadowOf(answerCrop).getResultCode(), null);
        pass(100);
        // The counter shows the answers taken out of four slots: one so far.
        assertEquals("1/4", ((TextView) add.findViewById(R.id.tv_persent)).getText().toString());
        // Cropping a part of the question photo fills the second slot.
        add.findViewById(R.id.iv_operation_crop).performClick();
        add.findViewById(R.id.bt_crop_ok).performClick();
        assertEquals("2/4", ((TextView) add.findViewById(R.id.tv_persent)).getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.im_crop_2).getVisibility());
        shot(add, "5-addsolution-answers");
        add.findViewById(R.id.ll_ok).performClick();
        waitFor("the save", add::isFinishing);

        List<WrongTopicInfo2> saved = new WrongTopicInfo2DAO(home).findAll();
        // Exactly one row, so the 确定 that was refused earlier saved nothing.
        assertEquals(1, saved.size());
        WrongTopicInfo2 q = saved.get(0);
        assertEquals("生物", q.getSubjectName());
        assertEquals("移项得 x=3", q.getCorrectAnswerRemark());
        assertEquals(1, q.getWrongUpdataStatus());
        // Files under the image folder: the question landscape in colour, the album answer in
        // black and white, the second answer cut from the question.
        Bitmap photo = photoFile(q.getPhotoId());
        // The left turn made in the crop screen is kept in the saved file.
        assertTrue(photo.getWidth() > photo.getHeight());
        assertTrue(hasRed(photo));
        assertFalse(hasRed(photoFile(q.getCorrectAnswer1PhotoId())));
        assertTrue(hasRed(photoFile(q.getCorrectAnswer2PhotoId())));
        // The card must show both the subject name and a loaded photo.
        waitForCard(home, "生物");
        shot(home, "5-list-album");
    }

    @Test
    public void twoPhotosJoinIntoOneQuestion() {
        Home2Activity home = home();
        PuzzleActivity puzzle = toPuzzle(home, "数学", "(1) 3x+2=", "=11, x=?");
        shot(puzzle, "5-puzzle");
        // The temporary parts are read before 确定, because the joined photo is compared with their
        // sizes.
        Bitmap first = BitmapFactory.decodeFile(MyApplication.FILE_PATH_TEMP + "first.jpg");
        Bitmap second = BitmapFactory.decodeFile(MyApplication.FILE_PATH_TEMP + "second.jpg");
        puzzle.findViewById(R.id.ll_ok).performClick();
        waitFor("the answer screen", () -> shadowOf(puzzle).peekNextStartedActivity() != null);
        AddSolutionActivity add = follow(puzzle, AddSolutionActivity.class);
        pass(100);
        shot(add, "5-addsolution-joined");
        add.findViewById(R.id.ll_skip).performClick();
        add.findViewById(R.id.ll_ok).performClick(); // before the screen has closed: ignored
        // One photo, the first part above the second.
        Bitmap photo = photoFile(waitForCard(home, "数学").getPhotoId());
        // The parts are stacked: the width is that of the wider part and the height is the sum.
        // For example, parts of 600x400 and 500x300 give 600x700.
        assertEquals(Math.max(first.getWidth(), second.getWidth()), photo.getWidth());
        assertEquals(first.getHeight() + second.getHeight(), photo.getHeight());

        // Deleting one part keeps the other alone.
        PuzzleActivity puzzle2 = toPuzzle(home, "英语", "(2) 5-2=?", "a blurred photo");
        // The first part is read before the second is deleted, since only it should remain.
        Bitmap kept = BitmapFactory.decodeFile(MyApplication.FILE_PATH_TEMP + "first.jpg");
        puzzle2.findViewById(R.id.iv_puzzle_2).performClick();
        puzzle2.findViewById(R.id.ll_delete).performClick();
        // Deleting hides the second slot but keeps it in the layout.
        assertEquals(View.INVISIBLE, puzzle2.findViewById(R.id.iv_puzzle_2).getVisibility());
        puzzle2.findViewById(R.id.ll_ok).performClick();
        waitFor("the answer screen", () -> shadowOf(puzzle2).peekNextStartedActivity() != null);
        follow(puzzle2, AddSolutionActivity.class).findViewById(R.id.ll_skip).performClick();
        // The saved photo has the kept part's height alone, with nothing stacked below it.
        assertEquals(kept.getHeight(), photoFile(waitForCard(home, "英语").getPhotoId()).getHeight());
        shot(home, "5-list-joined");
    }

    @Test
    public void retakenFirstPartAndAPhotoTakenWhileThePuzzleIsRecreated() {
        Home2Activity home = home();
        CroperActivity2 crop = cropFromCamera(home, "数学", Color.BLUE, "(1) 3x+2=");
        // 重拍 before 拼图: the first part is the crop of the new photo, as the second is.
        crop.findViewById(R.id.ll_repeat).performClick();
        takePhoto(crop, Color.BLUE, "(1) 3x+5=");
        crop.findViewById(R.id.ll_goto_pingtu).performClick();
        takePhoto(crop, Color.BLUE, "=11, x=?");
        crop.findViewById(R.id.ll_ok).performClick();
        waitFor("the puzzle screen", () -> shadowOf(crop).peekNextStartedActivity() != null);
        // Built through a controller instead of follow, so that the screen can be recreated later.
        ActivityController<PuzzleActivity> puzzle = Robolectric.buildActivity(PuzzleActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup();
        Bitmap first = BitmapFactory.decodeFile(MyApplication.FILE_PATH_TEMP + "first.jpg");
        Bitmap second = BitmapFactory.decodeFile(MyApplication.FILE_PATH_TEMP + "second.jpg");
        // Equal width and height are how the test tells that both parts were cut the same way.
        assertEquals(second.getWidth(), first.getWidth());
        assertEquals(second.getHeight(), first.getHeight());

        // Both parts deleted, the camera opens; the screen is recreated meanwhile and the new
        // photo still goes to the cropper.
        for (int part : new int[] {R.id.iv_puzzle_1, R.id.iv_puzzle_2}) {
            // A part is selected and then deleted; once both are gone the camera is requested.
            puzzle.get().findViewById(part).performClick();
            puzzle.get().findViewById(R.id.ll_delete).performClick();
        }
        // The screen is recreated between the camera request and its result.
        puzzle.recreate();
        takePhoto(puzzle.get(), Color.BLUE, "(2) 5-2=?");
        // The new photo reaches the cropper through the fixed temporary path ending in
        // cropImage.jpg.
        assertEquals(MyApplication.FILE_PATH_TEMP + "cropImage.jpg",
                follow(puzzle.get(), CroperActivity2.class).getIntent().getStringExtra("wrongImage"));
    }

    /** Camera, subject, 拼图 with a second photo, 确定: the puzzle screen with both parts. */
    private static PuzzleActivity toPuzzle(Home2Activity home, String subject, String part1, String part2) {
        // Both parts are blue photos with the given texts: part1 opens the crop screen and part2
        // is the 拼图 photo.
        CroperActivity2 crop = cropFromCamera(home, subject, Color.BLUE, part1);
        crop.findViewById(R.id.ll_goto_pingtu).performClick();
        takePhoto(crop, Color.BLUE, part2);
        // The puzzle button shows the first part.
        assertEquals(View.VISIBLE, crop.findViewById(R.id.ll_goto_pingtu_image).getVisibility());
        assertEquals(View.GONE, crop.findViewById(R.id.ll_goto_pingtu_text).getVisibility());
        crop.findViewById(R.id.ll_ok).performClick();
        waitFor("the puzzle screen", () -> shadowOf(crop).peekNextStartedActivity() != null);
        PuzzleActivity puzzle = follow(crop, PuzzleActivity.class);
        pass(100);
        // The second slot must already show the photo taken for 拼图.
        assertTrue(((ImageView) puzzle.findViewById(R.id.iv_puzzle_2)).getDrawable() != null);
        return puzzle;
    }

    /** Waits for the not-mastered list to show a card of the subject with its photo. */
    private static WrongTopicInfo2 waitForCard(Home2Activity home, String subject) {
        RecyclerView list = home.findViewById(R.id.rv_no_adept);
        View[] card = new View[1];
        // Only laid-out children are scanned. The one-element array lets the lambda pass the match
        // out, and a later matching child replaces an earlier one.
        waitFor("a card of " + subject + " with its photo", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View c = list.getChildAt(i);
                if (subject.equals(((TextView) c.findViewById(R.id.tv_subject)).getText().toString())
                        && ((ImageView) c.findViewById(R.id.iv_image)).getDrawable() != null) {
                    card[0] = c;
                }
            }
            // The list must also be on screen, not merely hold the card.
            return card[0] != null && list.isShown();
        });
        // The child's adapter position indexes the adapter's data, which gives the stored question
        // behind the card.
        return ((WrongTopicAdapter) list.getAdapter()).getData().get(list.getChildAdapterPosition(card[0]));
    }

    /** A photo the app saved under its image folder. */
    private static Bitmap photoFile(String photoId) {
        // Saved photos are named by photo id plus .jpg under FILE_PATH_IMAGES_BIG; the assertion
        // names the file when it is missing.
        File f = new File(MyApplication.FILE_PATH_IMAGES_BIG + photoId + ".jpg");
        assertTrue(f + " missing", f.exists());
        return BitmapFactory.decodeFile(f.getPath());
    }

    private static boolean hasRed(Bitmap b) {
        // Every fourth pixel in each direction is sampled, one sixteenth of the picture, which is
        // enough for areas of a single colour.
        for (int x = 0; x < b.getWidth(); x += 4) {
            for (int y = 0; y < b.getHeight(); y += 4) {
                int p = b.getPixel(x, y);
                // Strong red only: (200, 30, 30) counts and (200, 120, 30) does not. A grey pixel
                // has equal channels, so it can never have red above 180 together with green below
                // 80.
                if (Color.red(p) > 180 && Color.green(p) < 80 && Color.blue(p) < 80) {
                    return true;
                }
            }
        }
        return false;
    }
}
