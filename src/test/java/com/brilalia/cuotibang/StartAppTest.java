package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.UpdataVersions;
import com.brilalia.cuotibang.activity.Welcome;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as the launcher fires it: splash and guest id, the guide, the grade choice and
 * the import of grades and subjects, then the home screen. Also the README's start command: it
 * leaves a screenshot of each screen in target/screens.
 */
public class StartAppTest extends AppTest {

    @Test
    public void launcherLeadsThroughGuideAndGradeToHome() {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launch intent is passed so the screen receives the same intent as from
        // the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();

        // The guest id is created on the server while the splash shows, then the guide opens.
        waitFor("the guide", () -> welcome.findViewById(R.id.rl_load).isShown());
        shot(welcome, "1-guide");
        String visitorId = UserInfo.getUserInfo(context).visitorId;
        // The guest id stored locally must also exist on the server.
        assertTrue(StubServer.visitors().contains(visitorId));
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        // Jumps to the last page so the enter button is shown.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pass(100);
        shot(welcome, "2-guide-last");
        welcome.findViewById(R.id.btn_welcome_in).performClick();

        UpdataVersions updata = follow(welcome, UpdataVersions.class);
        Dialog grade = ShadowDialog.getLatestDialog();
        shot(updata, "3-updata");
        grade.findViewById(R.id.bt_choose_Confirm).performClick();
        // Confirm without a grade shows a toast and keeps the dialog open.
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        assertTrue(grade.isShowing());
        grade.findViewById(R.id.bt_choose_2).performClick();
        grade.findViewById(R.id.bt_choose_Confirm).performClick();

        // The Robolectric Shadows class is named in full here because shadowOf is not imported in
        // this file.
        waitFor("the home screen", () -> org.robolectric.Shadows.shadowOf(updata).peekNextStartedActivity() != null);
        Home2Activity home = follow(updata, Home2Activity.class);
        // Gives the grade and subject import time to finish before the screenshot and checks.
        pass(1000);
        shot(home, "4-home");
        UserInfo user = UserInfo.getUserInfo(context);
        assertNotNull(user.gradeid);
        // Subjects must have been imported for the chosen grade and this user.
        assertTrue(new SubjectInfoDAO(context).querySubject(user.gradeid, user.userId).size() > 0);
    }
}
