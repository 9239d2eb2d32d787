package com.brilalia.cuotibang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Camera preview surface of the old crop screen (CroperActivity), which only declares a field of
 * this type and never drives a camera through it; so it is a bare SurfaceView.
 */
public class CustomCameraView extends SurfaceView {

    public CustomCameraView(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is inflated from XML.
     */
    public CustomCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
