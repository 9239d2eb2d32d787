package com.brilalia.cuotibang.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout manager for the subject list.
 */
public class MyLinearLayout extends LinearLayoutManager {

    public MyLinearLayout(Context context) {
        // Uses the default vertical, non-reversed orientation.
        super(context);
    }
}
