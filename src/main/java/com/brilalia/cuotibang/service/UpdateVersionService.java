/*
 * Each start posts an ongoing notification at zero progress, then runs the download on a new
 * thread so the network work stays off the main thread. While it streams, download() updates the
 * shared builder each time the whole percentage changes. The handler then brings the result back
 * to the main thread, where finish() turns the notification into its final state, broadcasts one
 * of the two actions, starts the installer only on success and stops the service for that start.
 * The notificationManager and builder fields are set on each start and read by both threads.
 */
package com.brilalia.cuotibang.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.DownloadItemBean;
import com.brilalia.cuotibang.util.SpocketHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new APK (extra "download", a DownloadItemBean) to its save_path with a progress
 * notification, broadcasts the outcome, hands the file to the installer and stops.
 */
public class UpdateVersionService extends Service {
    public static final String UPDATE_SUCCESS_ACTION = "UpdateVersionService.UPDATE_SUCCESS_ACTION";
    public static final String UPDATE_FAIL_ACTION = "UpdateVersionService.UPDATE_FAIL_ACTION";

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Bound to the main looper, so finish() runs on the main thread even though download() ends on
     * a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The "download" extra is required; without it, item is null and item.title below throws a
        // NullPointerException.
        final DownloadItemBean item = (DownloadItemBean) intent.getSerializableExtra("download");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(item.title)
                .setContentText("正在下载...").setOngoing(true).setProgress(100, 0, false);
        notificationManager.notify(MyApplication.UPDATE_VERSION_NOTIFICATION_ID, builder.build());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(item.save_path);
                final boolean success = download(item, file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // startId is passed on so that stopSelf(startId) does not stop the service
                        // if a newer start has arrived since.
                        finish(file, success, startId);
                    }
                });
            }
        }).start();
        // The system will not restart the service after killing it, so an interrupted download is
        // not resumed.
        return START_NOT_STICKY;
    }

    /** Writes url to file; a failed download leaves no file behind. */
    private boolean download(DownloadItemBean item, File file) {
        HttpURLConnection conn = null;
        try {
            // A save_path with no parent folder makes getParentFile() null; the resulting
            // exception is caught below and the download reports false.
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(item.url).openConnection();
            // Any status other than 200 returns false before the file is opened; the outer finally
            // still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength() is -1 when the server sends no length; then item.total_size is
            // used, and if that is not positive no progress is shown.
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : item.total_size;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // The long arithmetic avoids overflow: with total 2,000,000 and done
                        // 1,000,000, the percent is 100,000,000 / 2,000,000 = 50.
                        int percent = (int) (done * 100 / total);
                        // Notifying only when the percent changes caps the updates at about one
                        // hundred, rather than one per 8 KB buffer.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            builder.setProgress(100, percent, false).setContentText(percent + "%");
                            notificationManager.notify(MyApplication.UPDATE_VERSION_NOTIFICATION_ID,
                                    builder.build());
                        }
                    }
                }
            } finally {
                // These closes run even when a read or write throws; that exception then reaches
                // the catch, which removes the partial file.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void finish(File file, boolean success, int startId) {
        // Clearing ongoing and the progress bar lets the user dismiss the final notice, and
        // auto-cancel removes it when tapped.
        builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
                .setContentText(success ? "下载完成" : "下载失败");
        notificationManager.notify(MyApplication.UPDATE_VERSION_NOTIFICATION_ID, builder.build());
        sendBroadcast(new Intent(success ? UPDATE_SUCCESS_ACTION : UPDATE_FAIL_ACTION));
        if (success) {
            SpocketHelper.openApk(file, this);
        }
        stopSelf(startId);
    }
}
