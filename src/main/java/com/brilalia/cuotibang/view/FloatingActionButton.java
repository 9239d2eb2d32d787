/*
 * The constructor reads the attributes once into a fill paint with a shadow layer and into fields
 * that onDraw needs. onDraw fits the circle inside the view, leaving room for the shadow's blur
 * and offset, and centres the icon over it. The view is clickable, so click listeners fire without
 * further setup.
 */
package com.brilalia.cuotibang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.brilalia.cuotibang.R;

/**
 * Round floating button: a filled circle with a shadow and an icon in its middle, set from the
 * FloatingActionButton attributes (drawable, color, shadowRadius, shadowDx, shadowDy,
 * shadowColor).
 */
public class FloatingActionButton extends View {

    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mDrawable;
    private float mShadowRadius;
    private float mShadowDx;
    private float mShadowDy;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton);
        int color = a.getColor(R.styleable.FloatingActionButton_color, Color.WHITE);
        mDrawable = a.getDrawable(R.styleable.FloatingActionButton_drawable);
        // Shadow values are read as plain floats and used as pixels; the defaults are radius 10,
        // dx 0 and dy 3.5.
        mShadowRadius = a.getFloat(R.styleable.FloatingActionButton_shadowRadius, 10f);
        mShadowDx = a.getFloat(R.styleable.FloatingActionButton_shadowDx, 0f);
        mShadowDy = a.getFloat(R.styleable.FloatingActionButton_shadowDy, 3.5f);
        int shadowColor = a.getColor(R.styleable.FloatingActionButton_shadowColor,
                Color.argb(100, 0, 0, 0));
        a.recycle();
        mButtonPaint.setStyle(Paint.Style.FILL);
        mButtonPaint.setColor(color);
        mButtonPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, shadowColor);
        // A software layer is used because a shadow layer on shapes does not draw with hardware
        // acceleration on many Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Shrinking by the blur radius and the larger offset keeps the shadow inside the view: for
        // 100 × 100 px with the defaults, the radius is 50 − 10 − 3.5 = 36.5.
        float radius = Math.min(cx, cy) - mShadowRadius - Math.max(Math.abs(mShadowDx),
                Math.abs(mShadowDy));
        canvas.drawCircle(cx, cy, radius, mButtonPaint);
        if (mDrawable != null) {
            int w = mDrawable.getIntrinsicWidth();
            int h = mDrawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                // A drawable with no intrinsic size, such as a plain color, gets a square whose
                // side is the circle's radius.
                w = h = (int) radius;
            }
            // Centres the icon: a 24 px icon at cx 50 gets left 38 and right 62.
            int left = (int) (cx - w / 2f);
            int top = (int) (cy - h / 2f);
            mDrawable.setBounds(left, top, left + w, top + h);
            mDrawable.draw(canvas);
        }
    }
}
