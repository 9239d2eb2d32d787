/*
 * Converts dp to pixels by the screen density, rounded to the nearest pixel.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds: 3 dp at density 1.5 gives 5 px.
        return (int) (dpVal * density + 0.5f);
    }
}
