package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.UpdataVersions;
import com.brilalia.cuotibang.activity.Welcome;

import com.brilalia.cuotibang.server.StubServer;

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
        StubServer.start(Integer.getInteger("server.port", 18080));
        for (String name : new String[] {"util.UserInfo", "util.ShowRedPoint", "util.PlayerManager",
                "util.AudioPlayerManager", "util.UpdataBaseDB", "util.Common"}) {
            for (Field f : Class.forName("com.brilalia.cuotibang." + name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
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
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} started last, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Starts the app from the launcher as a new user: splash, guide, grade 初一 (bt_choose_2), and
     * returns the home screen with the first menu screen shown.
     */
    protected static Home2Activity home() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        waitFor("the guide", () -> welcome.findViewById(R.id.rl_load).isShown());
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pass(100);
        welcome.findViewById(R.id.btn_welcome_in).performClick();
        UpdataVersions updata = follow(welcome, UpdataVersions.class);
        Dialog grade = ShadowDialog.getLatestDialog();
        grade.findViewById(R.id.bt_choose_2).performClick();
        grade.findViewById(R.id.bt_choose_Confirm).performClick();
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
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
