package com.brilalia.cuotibang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used for the dialog title and message; it adds nothing to TextView.
 */
public class HandyTextView extends TextView {

    /**
     * The three constructors mirror TextView's, so the view can be made in code or inflated from
     * XML, with or without a style.
     */
    public HandyTextView(Context context) {
        super(context);
    }

    public HandyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
