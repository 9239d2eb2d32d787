// Stand-in for the edmodo cropper's CropImageView (the served 1.0.1 lacks setImageBitmapNotRefresh
// and setCropStyle, which the app calls): a view that shows a bitmap fitted and centred with a
// crop window over it that is moved by dragging inside it and resized by dragging its edges or
// corners. Only the members the app calls: setImageBitmap, setImageBitmapNotRefresh,
// setCropStyle, rotateImage, getCroppedImage.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the picture and the crop window itself as a single View. The edmodo library's
 * CropImageView is instead a FrameLayout holding an ImageView and a separate crop overlay view.
 * Unlike the library, which reads guideline and aspect-ratio attributes from attrs, this stub
 * passes attrs only to View.
 */
public class CropImageView extends View {

    private static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;
    private static final RectF DEFAULT_WINDOW = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

    /** The shown picture, already turned by mDegrees. */
    private Bitmap mBitmap;
    private int mDegrees;
    /** The crop window, as fractions of the picture's size. */
    private final RectF mCrop = new RectF(DEFAULT_WINDOW);
    private boolean mCropStyle;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTouchRadius;
    private int mMode = NONE;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mDimPaint.setColor(Color.argb(140, 0, 0, 0));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * density);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStrokeWidth(5 * density);
    }

    /** A new picture: no rotation, the crop window back to its default place. */
    public void setImageBitmap(Bitmap bitmap) {
        mDegrees = 0;
        mCrop.set(DEFAULT_WINDOW);
        mBitmap = bitmap;
        invalidate();
    }

    /** Swaps the picture (e.g. for its black-and-white copy), keeping rotation and window. */
    public void setImageBitmapNotRefresh(Bitmap bitmap) {
        mBitmap = (bitmap != null && mDegrees != 0) ? rotate(bitmap, mDegrees) : bitmap;
        invalidate();
    }

    /** true draws corner handles on the crop window, false only its frame. */
    public void setCropStyle(boolean cropStyle) {
        mCropStyle = cropStyle;
        invalidate();
    }

    /** Turns the picture and the crop window; positive degrees turn clockwise. */
    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        mDegrees = ((mDegrees + degrees) % 360 + 360) % 360;
        mBitmap = rotate(mBitmap, degrees);
        int turns = ((degrees / 90) % 4 + 4) % 4;
        for (int i = 0; i < turns; i++) {
            mCrop.set(1 - mCrop.bottom, mCrop.left, 1 - mCrop.top, mCrop.right);
        }
        invalidate();
    }

    /** The part of the shown picture under the crop window, at the picture's own size. */
    public Bitmap getCroppedImage() {
        Bitmap bitmap = mBitmap;
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int left = Math.max(0, Math.round(mCrop.left * w));
        int top = Math.max(0, Math.round(mCrop.top * h));
        int right = Math.min(w, Math.max(left + 1, Math.round(mCrop.right * w)));
        int bottom = Math.min(h, Math.max(top + 1, Math.round(mCrop.bottom * h)));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /** Where the picture is drawn (fitted and centred), or null if none. */
    private RectF imageRect() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
                (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    private RectF windowRect(RectF img) {
        return new RectF(img.left + mCrop.left * img.width(), img.top + mCrop.top * img.height(),
                img.left + mCrop.right * img.width(), img.top + mCrop.bottom * img.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF img = imageRect();
        if (img == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, img, mBitmapPaint);
        RectF box = windowRect(img);
        canvas.drawRect(img.left, img.top, img.right, box.top, mDimPaint);
        canvas.drawRect(img.left, box.bottom, img.right, img.bottom, mDimPaint);
        canvas.drawRect(img.left, box.top, box.left, box.bottom, mDimPaint);
        canvas.drawRect(box.right, box.top, img.right, box.bottom, mDimPaint);
        canvas.drawRect(box, mFramePaint);
        if (mCropStyle) {
            float len = mTouchRadius;
            canvas.drawLine(box.left, box.top, box.left + len, box.top, mCornerPaint);
            canvas.drawLine(box.left, box.top, box.left, box.top + len, mCornerPaint);
            canvas.drawLine(box.right, box.top, box.right - len, box.top, mCornerPaint);
            canvas.drawLine(box.right, box.top, box.right, box.top + len, mCornerPaint);
            canvas.drawLine(box.left, box.bottom, box.left + len, box.bottom, mCornerPaint);
            canvas.drawLine(box.left, box.bottom, box.left, box.bottom - len, mCornerPaint);
            canvas.drawLine(box.right, box.bottom, box.right - len, box.bottom, mCornerPaint);
            canvas.drawLine(box.right, box.bottom, box.right, box.bottom - len, mCornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF img = imageRect();
        if (img == null) {
            return false;
        }
        RectF box = windowRect(img);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mMode = hit(box, x, y);
            mLastX = x;
            mLastY = y;
            return mMode != NONE;
        case MotionEvent.ACTION_MOVE:
            if (mMode == NONE) {
                return false;
            }
            drag(box, img, x - mLastX, y - mLastY);
            mLastX = x;
            mLastY = y;
            mCrop.set((box.left - img.left) / img.width(), (box.top - img.top) / img.height(),
                    (box.right - img.left) / img.width(), (box.bottom - img.top) / img.height());
            invalidate();
            return true;
        default:
            mMode = NONE;
            return true;
        }
    }

    private int hit(RectF box, float x, float y) {
        int edges = NONE;
        boolean inY = y > box.top - mTouchRadius && y < box.bottom + mTouchRadius;
        boolean inX = x > box.left - mTouchRadius && x < box.right + mTouchRadius;
        if (inY && Math.abs(x - box.left) < mTouchRadius) {
            edges |= LEFT;
        } else if (inY && Math.abs(x - box.right) < mTouchRadius) {
            edges |= RIGHT;
        }
        if (inX && Math.abs(y - box.top) < mTouchRadius) {
            edges |= TOP;
        } else if (inX && Math.abs(y - box.bottom) < mTouchRadius) {
            edges |= BOTTOM;
        }
        if (edges == NONE && box.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    private void drag(RectF box, RectF img, float dx, float dy) {
        if (mMode == MOVE) {
            dx = Math.max(img.left - box.left, Math.min(img.right - box.right, dx));
            dy = Math.max(img.top - box.top, Math.min(img.bottom - box.bottom, dy));
            box.offset(dx, dy);
            return;
        }
        float min = Math.min(2 * mTouchRadius, Math.min(img.width(), img.height()));
        if ((mMode & LEFT) != 0) {
            box.left = Math.max(img.left, Math.min(box.right - min, box.left + dx));
        }
        if ((mMode & RIGHT) != 0) {
            box.right = Math.min(img.right, Math.max(box.left + min, box.right + dx));
        }
        if ((mMode & TOP) != 0) {
            box.top = Math.max(img.top, Math.min(box.bottom - min, box.top + dy));
        }
        if ((mMode & BOTTOM) != 0) {
            box.bottom = Math.min(img.bottom, Math.max(box.top + min, box.bottom + dy));
        }
    }
}
