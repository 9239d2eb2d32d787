/*
 * Checks the update flow: StubServer advertises a version, the home screen or settings shows a
 * CheckVersionDialog, and confirming starts UpdateVersionService with a DownloadItemBean. The test
 * runs that service itself and observes its notification, its result broadcasts and the
 * ACTION_VIEW installer intent. installer() drains the queue of started activities until it finds
 * the installer, and result() scans all broadcasts for the last UPDATE_ action. A failed download
 * must leave neither a file nor an installer.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.dialog.CheckVersionDialog;
import com.brilalia.cuotibang.entity.DownloadItemBean;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.service.UpdateVersionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J15: the update check on the home screen and in settings, and the APK download. */
public class VersionTest extends AppTest {

    /**
     * Kept once found, since getNextStartedActivity removes intents from the queue and a later
     * poll would no longer see it.
     */
    private Intent installer;

    /** The installer intent, once something has started it. */
    private Intent installer() {
        Intent i;
        // Stops at the first ACTION_VIEW or when the queue is empty; any other started activity is
        // discarded.
        while (installer == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) installer = i;
        }
        return installer;
    }

    /** The service's last result broadcast, or null. */
    private String result() {
        String last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The last matching broadcast wins, so the result is the latest outcome and not the
            // first.
            if (i.getAction().startsWith("UpdateVersionService.UPDATE_")) last = i.getAction();
        }
        return last;
    }

    /**
     * not is a dialog to ignore, so a new check is not mistaken for the dialog that is already the
     * latest.
     */
    private static CheckVersionDialog updateDialog(Object not) {
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CheckVersionDialog
                && ShadowDialog.getLatestDialog() != not);
        pass(100);
        return (CheckVersionDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void forcedUpdateStaysAndDownloadsApkForInstaller() throws Exception {
        // Version 2, "1.1", forced, which must hide the cancel button and block dismissal.
        StubServer.setLatestVersion(2, "1.1", true);
        Home2Activity home = home();
        CheckVersionDialog dialog = updateDialog(null);
        shot(dialog.getWindow().getDecorView(), "9-update-forced");
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // Back on a forced dialog only shows the press-again-to-exit toast; the dialog stays open.
        dialog.onBackPressed();
        assertEquals("再按一次  退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        Button confirm = dialog.findViewById(R.id.btn_confim);
        confirm.performClick();
        assertEquals("正在下载...", confirm.getText().toString());
        assertTrue(dialog.isShowing());
        Intent start = shadowOf(home).getNextStartedService();
        // The dialog passes the download as a Serializable under "download"; its save_path is
        // where the APK must appear.
        DownloadItemBean item = (DownloadItemBean) start.getSerializableExtra("download");
        File apk = new File(item.save_path);

        // The system runs the service the app started.
        UpdateVersionService service = Robolectric.buildService(UpdateVersionService.class, start).create()
                .startCommand(0, 1).get();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(MyApplication.UPDATE_VERSION_NOTIFICATION_ID);
        // A maximum of 100 means the notification shows percent progress while the download runs.
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX)); // a progress bar while it runs
        waitFor("the installer", () -> installer() != null);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        // The file must be complete: its length equals total_size.
        assertEquals(item.total_size, apk.length());
        assertEquals(UpdateVersionService.UPDATE_SUCCESS_ACTION, result());
        n = shadowOf(nm).getNotification(MyApplication.UPDATE_VERSION_NOTIFICATION_ID);
        assertEquals("下载完成", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("立即安装", confirm.getText().toString());
    }

    @Test
    public void optionalUpdateMarksSettingsAndSameVersionIsNewest() {
        // An optional update: the dialog can be cancelled, and settings then marks that a new
        // version exists.
        StubServer.setLatestVersion(2, "1.1", false);
        Home2Activity home = home();
        CheckVersionDialog dialog = updateDialog(null);
        shot(dialog.getWindow().getDecorView(), "9-update");
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        View settings = SettingsTest.settings(home);
        shot(home, "9-settings-new-version");
        ViewGroup row = (ViewGroup) settings.findViewById(R.id.setting_rl_check_updata).getParent();
        // The row's second child is its red point, visible while a newer version is known.
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility()); // its red point
        // Checking again offers the update; confirming starts the download and closes the dialog.
        settings.findViewById(R.id.setting_rl_check_updata).performClick();
        CheckVersionDialog again = updateDialog(dialog);
        again.findViewById(R.id.btn_confim).performClick();
        assertFalse(again.isShowing());
        assertEquals(UpdateVersionService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());

        // Once the server's version is back at 1, a check gives only the newest-version toast and
        // no new dialog.
        StubServer.setLatestVersion(1, "1.0", false);
        settings.findViewById(R.id.setting_rl_check_updata).performClick();
        waitFor("the reply", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadLeavesNoFileAndNoInstaller() {
        DownloadItemBean item = new DownloadItemBean();
        item.title = "错题帮1.1版本升级";
        item.save_path = MyApplication.FILE_PATH_TEMP + "cuotibang.1.1.apk";
        // A path the server has no file for, so the download fails.
        item.url = "http://localhost:" + StubServer.port() + "/viewPhotoPath2/none";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdateVersionService.class).putExtra("download", item);
        Robolectric.buildService(UpdateVersionService.class, start).create().startCommand(0, 1);
        waitFor("the result", () -> result() != null);
        assertEquals(UpdateVersionService.UPDATE_FAIL_ACTION, result());
        // On failure the partial file is removed and no installer is started.
        assertFalse(new File(item.save_path).exists());
        assertNull(installer());
    }
}
