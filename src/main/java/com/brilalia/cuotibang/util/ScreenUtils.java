package com.brilalia.cuotibang.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen helpers.
 */
public class ScreenUtils {

    /**
     * Greys the window while a popup shows; the next call (on dismiss) restores it.
     */
    public static void toggleScreenBackground(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Toggles between 0.5 and 1. Calls must come in pairs, or the dimming ends up inverted.
        lp.alpha = lp.alpha < 1f ? 1f : 0.5f;
        activity.getWindow().setAttributes(lp);
    }
}
