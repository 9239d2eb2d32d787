/*
 * Writes error-level log lines under one fixed tag.
 */
package com.brilalia.cuotibang.util;

import android.util.Log;

/**
 * Log shortcut.
 */
public class L {
    private static final String TAG = "cuotibang";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
