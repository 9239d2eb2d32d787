/*
 * Converts whole dp to pixels with the same rounding as DensityUtils: 3 dp at density 1.5 gives 5
 * px.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;

/**
 * System helpers.
 */
public class Sys {

    public static int Dp2Px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
