/*
 * Takes over an ImageView's touch events and image matrix. Pinch and drag gestures edit
 * mSuppMatrix. update recomputes mBaseMatrix from the drawable's and view's sizes and clears the
 * user's changes. applyMatrix multiplies the two into mDrawMatrix, shifts it so the picture covers
 * or is centred in the view, and hands it to the view. Because update resets the zoom, it must run
 * again whenever the drawable or the view size changes, which PhotoView does from its setters and
 * setFrame.
 */
package com.brilalia.cuotibang.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch to zoom (1x to 3x), double tap to zoom to 2x and back, drag
 * while zoomed, and a tap on the photo reported to an OnPhotoTapListener. The picture is drawn
 * through the view's image matrix: the matrix that fits it in the view (per scale type, FIT_CENTER
 * by default) followed by the user's zoom and drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * Bounds on the scale of mSuppMatrix alone, so 1 is the fitted size, not the drawable's pixel
     * size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    public interface OnPhotoTapListener {
        /**
         * @param x where the photo was tapped, as a fraction of the photo's width (0 to 1)
         * @param y the same for the height
         */
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView mImageView;
    /**
     * mBaseMatrix fits the drawable, mSuppMatrix holds zoom and drag, and mDrawMatrix is their
     * product as last given to the view.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect on each call, so callers must not keep the rect it returns.
     */
    private final RectF mDisplayRect = new RectF();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // Registers itself so that PhotoView's setters and setFrame refresh this attacher.
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).mAttacher = this;
        }
        // The view must use MATRIX for setImageMatrix to take effect; fitting then follows
        // mScaleType rather than the view's own scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // Panning waits while a pinch is on, so two fingers only zoom; scroll
                        // distances run opposite to the finger's motion, hence the negation.
                        if (!mScaleDetector.isInProgress()) {
                            mSuppMatrix.postTranslate(-dx, -dy);
                            applyMatrix();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Toggles around 2x: from 1x or 1.5x it zooms to 2x about the tap, and
                        // from 2x up to 3x it returns to 1x.
                        if (getScale() < MID_SCALE) {
                            zoomTo(MID_SCALE, e.getX(), e.getY());
                        } else {
                            zoomTo(MIN_SCALE, e.getX(), e.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Runs only after the double-tap timeout passes. Example: with the photo
                        // shown from x 100 to 500, a tap at 300 reports x as 0.5.
                        RectF rect = getDisplayRect();
                        if (mPhotoTapListener != null && rect != null
                                && rect.contains(e.getX(), e.getY())) {
                            mPhotoTapListener.onPhotoTap(mImageView,
                                    (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                            return true;
                        }
                        return false;
                    }
                });
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // Example: at 2.5x a factor of 1.4 gives 3.5, which is clamped to 3, so
                        // the matrix is scaled by 1.2 about the fingers' focus.
                        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                        mSuppMatrix.postScale(target / scale, target / scale,
                                detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        // Before layout the view's size is 0, so the base matrix stays identity until a later
        // update.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        update();
    }

    /** Fits the current drawable into the view again and drops any zoom. */
    public void update() {
        mSuppMatrix.reset();
        Drawable d = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft()
                - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop()
                - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0
                && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // CENTER_INSIDE leaves a picture that already fits at its own size and only centres
            // it. In every other case the picture is scaled to fit and centred, so an 800x600
            // drawable in a 400x400 view becomes 400x300, 50 px from the top.
            if (mScaleType == ImageView.ScaleType.CENTER_INSIDE && dw <= viewWidth
                    && dh <= viewHeight) {
                mBaseMatrix.postTranslate((viewWidth - dw) / 2f, (viewHeight - dh) / 2f);
            } else {
                mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh),
                        new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
            }
        }
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        // The scale detector sees each event first, so isInProgress is current when the gesture
        // detector calls onScroll; while a drawable is set, every event is consumed.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // X scale alone stands for the zoom: every postScale here uses the same factor on both
        // axes, and no rotation is applied.
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's bounds through mDrawMatrix, so the rect is only current after
        // applyMatrix has set that matrix.
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** Keeps the zoomed picture over the view (centred where it is smaller) and shows it. */
    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft()
                    - mImageView.getPaddingRight();
            int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop()
                    - mImageView.getPaddingBottom();
            float dx = boundsShift(rect.left, rect.right, viewWidth);
            float dy = boundsShift(rect.top, rect.bottom, viewHeight);
            // The shift is added to mSuppMatrix itself, so a drag past an edge is undone for good;
            // the draw matrix is then rebuilt to include it.
            if (dx != 0 || dy != 0) {
                mSuppMatrix.postTranslate(dx, dy);
                mDrawMatrix.set(mBaseMatrix);
                mDrawMatrix.postConcat(mSuppMatrix);
            }
        }
        mImageView.setImageMatrix(mDrawMatrix);
    }

    private static float boundsShift(float start, float end, int size) {
        // Example for a width of 400: a 300-wide picture at left 20 moves by 30 to sit centred at
        // 50, an 800-wide picture at left 10 moves by -10, and one from -450 to 350 moves right by
        // 50.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
