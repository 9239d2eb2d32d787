/*
 * Reads the app's version name from the package manager and opens a downloaded APK file in the
 * system installer.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Package version and APK install.
 */
public class SpocketHelper {

    /**
     * The versionName, e.g. "2.1.0".
     */
    public static String getPackageVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string stands for a failed lookup of the app's own package.
            return "";
        }
    }

    /**
     * Hands a downloaded APK to the system installer.
     */
    public static void openApk(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type makes the system offer the file to the package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets non-activity contexts, such as the update service, start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
