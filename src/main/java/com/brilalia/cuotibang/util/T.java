/*
 * Shows a toast at once, either with a duration the caller passes, such as Toast.LENGTH_SHORT, or
 * always long.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts.
 */
public class T {

    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
