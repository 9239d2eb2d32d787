package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;

import com.brilalia.cuotibang.activity.AddSolutionActivity;
import com.brilalia.cuotibang.activity.CroperActivity2;
import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.LoginActivity;
import com.brilalia.cuotibang.activity.UpdataVersions;
import com.brilalia.cuotibang.activity.Welcome;
import com.brilalia.cuotibang.adapter.WrongTopicAdapter;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared ground for the app's tests: the server stand-in runs on the port the build put in strings.xml, with
 * fresh data for each test, and the app's process-wide singletons start empty as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        // The port is read from the server.port system property, or 18080 when it is unset. It has
        // to agree with the port the app calls in strings.xml, or no request reaches the stub.
        StubServer.start(Integer.getInteger("server.port", 18080));
        // Static fields keep their values from one test to the next in the same runner. Without
        // this reset, a user, player or flag left by an earlier test would carry over.
        resetSingletons();
    }

    /** Empties the app's process-wide singletons, as a new process has them. */
    protected static void resetSingletons() throws Exception {
        for (String name : new String[] {"util.UserInfo", "util.ShowRedPoint", "util.PlayerManager",
                "util.AudioPlayerManager", "util.UpdataBaseDB", "util.Common"}) {
            for (Field f : Class.forName("com.brilalia.cuotibang." + name).getDeclaredFields()) {
                // Static final fields cannot be set through reflection even after setAccessible,
                // so only plain statics are reset.
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                // Boolean flags go to false and references go to null. Other primitive statics,
                // such as ints, keep whatever they held.
                if (f.getType() == boolean.class) {
                    f.setBoolean(null, false); // ShowRedPoint's flags
                } else if (!f.getType().isPrimitive()) {
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Runs the main looper (and the clock) until the condition holds, or fails after 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 20 s deadline is wall-clock time, because the server answers on its own threads
        // whatever the looper clock says.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 100 ms so delayed posts fall due. The short sleep
            // after it gives the server's threads real time to reply.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Moves the looper clock on, as time passing on the device would. */
    protected static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        // The extra idle runs what is due at the new clock time, including work posted while the
        // clock was moving.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} started last, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue. Each call sees the next start,
        // and a second follow on the same activity does not find this one again.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Starts the app from the launcher as a new user: splash, guide, grade 其它 (bt_choose_2), and
     * returns the home screen with the first menu screen shown.
     */
    protected static Home2Activity home() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        waitFor("the guide", () -> welcome.findViewById(R.id.rl_load).isShown());
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        // The enter button is tapped only after the last guide page is shown. Passing false skips
        // the scroll animation, so no frames are needed.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pass(100);
        welcome.findViewById(R.id.btn_welcome_in).performClick();
        UpdataVersions updata = follow(welcome, UpdataVersions.class);
        if (UserInfo.getUserInfo(context).grade.length() == 0) { // an older install has its grade
            // The grade chooser is the dialog shown last. bt_choose_2 picks 其它, and the confirm
            // button closes it.
            Dialog grade = ShadowDialog.getLatestDialog();
            grade.findViewById(R.id.bt_choose_2).performClick();
            grade.findViewById(R.id.bt_choose_Confirm).performClick();
        }
        // peek leaves the intent queued, so follow below can still take it.
        waitFor("the home screen", () -> shadowOf(updata).peekNextStartedActivity() != null);
        Home2Activity home = follow(updata, Home2Activity.class);
        pass(1000);
        return home;
    }

    /** Saves what the activity shows to target/screens/NAME.png. */
    protected static void shot(Activity activity, String name) {
        shot(activity.getWindow().getDecorView(), name);
    }

    /** Saves what a window's decor view (an activity's, a dialog's, a popup's) shows. */
    protected static void shot(View v, String name) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs in as a person would: the menu's phone login opens LoginActivity, the phone and password
     * are typed and sent; returns once the login screen has closed on success and the login
     * broadcast has run (the menu dialog stays open, as in the app).
     */
    protected static void login(Home2Activity home, String phone, String password) {
        // The back button opens the menu dialog that holds the phone login.
        home.findViewById(R.id.mian_ib_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_phone_login).performClick();
        LoginActivity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_bt_submit).performClick();
        // The login screen finishes only on success, so a refused login ends in the 20 s timeout.
        waitFor("the login", login::isFinishing);
        pass(100);
    }

    /**
     * The device's media store, as far as the app reaches it: the scan the framework asks for when
     * a capture request names a file (the file stays the output), and the file path of the image
     * last picked in the album (pickImage).
     */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Set by pickImage and read by query. It is null until a photo has been picked.
         */
        static String picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection and selection are ignored. Every query gets one row whose DATA
            // column holds the picked path.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {picked});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void startMediaStore() {
        Robolectric.buildContentProvider(MediaStoreHost.class).create(MediaStore.AUTHORITY);
    }

    /** Writes a 600x800 JPEG photo: a coloured block above a line of text. */
    protected static File photo(File f, int color, String text) {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(color);
        // The block covers x 100 to 500 and y 100 to 300. The text baseline sits at y 520 from x
        // 120, inside the 600x800 frame.
        c.drawRect(100, 100, 500, 300, p);
        p.setTextSize(80);
        c.drawText(text, 120, 520, p);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return f;
    }

    /** The device's camera: answers the app's capture request with a photo written where it asks. */
    protected static void takePhoto(Activity activity, int color, String text) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no camera request", request);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The photo is written to the output uri's path, so the request must carry a file-based
        // uri.
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(out.getPath()), color, text);
        // The result carries no data, as a camera that wrote to EXTRA_OUTPUT gives none.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        pass(100);
    }

    /** The device's album: the user picks a photo (made here) and the album answers with its uri. */
    protected static File pickImage(Activity activity, int color, String text) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no album request", request);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // A nanoTime name makes each pick a new file.
        File f = photo(new File(activity.getExternalFilesDir(null), "DCIM/" + System.nanoTime() + ".jpg"),
                color, text);
        MediaStoreHost.picked = f.getAbsolutePath();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        pass(100);
        return f;
    }

    /** The screen draws a frame now: views' animations take their time from the last frame drawn. */
    protected static void frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        try {
            // getDrawingTime reads mAttachInfo.mDrawingTime, and animations take their time from
            // it. The decor must be attached, or info is null.
            Field attach = View.class.getDeclaredField("mAttachInfo");
            attach.setAccessible(true);
            Object info = attach.get(decor);
            Field time = info.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Drawing steps each running animation to the drawing time just set.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger taps the window where the view is drawn (its animation may move it from its place). */
    protected static void tapDrawn(Activity activity, View v) {
        // getLocationInWindow leaves out animations. The view's centre is therefore mapped through
        // the animation's matrix at the drawing time to where it is drawn.
        float[] p = {v.getWidth() / 2f, v.getHeight() / 2f};
        if (v.getAnimation() != null) {
            Transformation t = new Transformation();
            v.getAnimation().getTransformation(v.getDrawingTime(), t);
            t.getMatrix().mapPoints(p);
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View decor = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + p[0], at[1] + p[1], 0));
        // A down and an up 50 ms apart with no movement make a tap, not a long press.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
                at[0] + p[0], at[1] + p[1], 0));
        pass(100);
    }

    /**
     * Adds a wrong question as a person would on the home screen's list (MainFragment2): the add
     * button, the camera (a photo showing the text), the subject, 确定, then 跳过 on the answer
     * screen; returns the new question once the not-mastered list shows it.
     */
    protected static WrongTopicInfo2 addQuestion(Home2Activity home, String subject, String text) {
        // The ids are saved before adding, so the new question is the one whose id is not among
        // them.
        Set<String> known = new HashSet<String>();
        for (WrongTopicInfo2 info : new WrongTopicInfo2DAO(home).findAll()) {
            known.add(info.getWrongTopicId());
        }
        CroperActivity2 crop = cropFromCamera(home, subject, Color.DKGRAY, text);
        crop.findViewById(R.id.ll_ok).performClick();
        waitFor("the answer screen", () -> shadowOf(crop).peekNextStartedActivity() != null);
        AddSolutionActivity add = follow(crop, AddSolutionActivity.class);
        add.findViewById(R.id.ll_skip).performClick();
        WrongTopicAdapter list = (WrongTopicAdapter) ((RecyclerView) home.findViewById(R.id.rv_no_adept)).getAdapter();
        WrongTopicInfo2[] added = new WrongTopicInfo2[1];
        // If more than one new id shows, the last one in list order is returned.
        waitFor("the new question in the list", () -> {
            for (WrongTopicInfo2 info : list.getData()) {
                if (!known.contains(info.getWrongTopicId())) {
                    added[0] = info;
                }
            }
            return added[0] != null;
        });
        return added[0];
    }

    /** The add button, the camera (a photo showing the text), then the subject in CroperActivity2. */
    protected static CroperActivity2 cropFromCamera(Home2Activity home, String subject, int color, String text) {
        openAdd(home);
        tapDrawn(home, home.findViewById(R.id.iv_add_camera));
        takePhoto(home, color, text);
        CroperActivity2 crop = follow(home, CroperActivity2.class);
        pass(100);
        chooseSubject(crop, subject);
        return crop;
    }

    /** Taps the list's add button; its camera and album choices slide out. */
    protected static void openAdd(Home2Activity home) {
        home.findViewById(R.id.fabbutton).performClick();
        // The first frame gives the slide-out animation its start time. The second frame, 400 ms
        // on, draws the buttons where they have moved, which is where tapDrawn then hits.
        frame(home);
        pass(400);
        frame(home);
    }

    /** Taps the subject's row in CroperActivity2's subject list. */
    protected static void chooseSubject(CroperActivity2 crop, String name) {
        ListView subjects = crop.findViewById(R.id.lv_select_subject);
        int row = 0;
        // The name must be in the list; the loop has no other stop.
        while (!name.equals(((SubjectInfo) subjects.getItemAtPosition(row)).getName())) {
            row++;
        }
        // Child views are counted from the first visible row, so the row must be on screen.
        subjects.getChildAt(row - subjects.getFirstVisiblePosition()).performClick();
        pass(100);
    }
}
