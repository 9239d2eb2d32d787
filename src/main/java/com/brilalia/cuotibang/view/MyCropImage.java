package com.brilalia.cuotibang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilalia.cuotibang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture with a movable, resizable crop board over it. Each getCroppedImage() takes the
 * part under the board out as a new bitmap and blacks that part out in the picture; these pieces
 * are kept in the back list, where they can be taken back (backCrop...), which brings the
 * picture's part back. Pieces that come from elsewhere (setNotBackImage...) join the list with no
 * part of the picture. getSourceImage() is the picture with its current black blocks.
 * Rotation turns the picture, its blocks and the board; setImageBitmapNotRefresh swaps the
 * picture (e.g. its black-and-white copy) keeping rotation, blocks and board.
 */
public class MyCropImage extends FrameLayout {

    /** One piece of the back list. */
    public static class BackImage {
        private final Bitmap bitmap;
        /** Blacked-out part of the picture, as fractions of its size; null if none. */
        private final RectF rect;
        /** Answer slot (edit mode) or position, from 1. */
        private final int index;

        BackImage(Bitmap bitmap, RectF rect, int index) {
            this.bitmap = bitmap;
            this.rect = rect;
            this.index = index;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private static final RectF DEFAULT_BOARD = new RectF(0.25f, 0.25f, 0.75f, 0.75f);

    private final ImageView mImageView;
    private final CropBoard mCropBoard;
    private final List<BackImage> backList = new ArrayList<BackImage>();
    /** The picture as given, turned by mDegrees. */
    private Bitmap mBase;
    private boolean mBaseOwned;
    /** mBase with the black blocks. */
    private Bitmap mSource;
    private int mDegrees;
    /** The board, as fractions of the picture's size. */
    private final RectF mCrop = new RectF(DEFAULT_BOARD);
    private boolean fromEdit;
    private boolean cropStyle = true;

    public MyCropImage(Context context) {
        this(context, null);
    }

    public MyCropImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCropBoard = new CropBoard(context);
        addView(mCropBoard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyCropImage);
            Drawable src = a.getDrawable(R.styleable.MyCropImage_android_src);
            a.recycle();
            if (src instanceof BitmapDrawable) {
                setImageBitmap(((BitmapDrawable) src).getBitmap());
            }
        }
    }

    public ImageView getmImageView() {
        return mImageView;
    }

    /** Edit mode: pieces are numbered by answer slot (lowest free of 1 to 4) instead of order. */
    public void setFromEdit(boolean fromEdit) {
        this.fromEdit = fromEdit;
    }

    /** true draws corner handles on the board, false only its frame. */
    public void setCropStyle(boolean cropStyle) {
        this.cropStyle = cropStyle;
        mCropBoard.invalidate();
    }

    /** A new picture: no rotation, no pieces, the board back in the middle. */
    public void setImageBitmap(Bitmap bitmap) {
        mDegrees = 0;
        backList.clear();
        mCrop.set(DEFAULT_BOARD);
        setBase(bitmap, false);
        rebuildSource();
    }

    public void setImageBitmapNotRefresh(Bitmap bitmap) {
        if (bitmap != null && mDegrees != 0) {
            // The new picture is turned by the current rotation so the fractional blocks and the
            // board still fall on the same parts; the turned copy is owned and recycled later, the
            // caller's bitmap never is.
            setBase(rotate(bitmap, mDegrees), true);
        } else {
            setBase(bitmap, false);
        }
        rebuildSource();
    }

    public void rotateImage(int degrees) {
        if (mBase == null) {
            return;
        }
        // Kept in 0..359 for negative turns too: 0 turned by -90 gives ((-90 % 360) + 360) % 360 =
        // 270.
        mDegrees = ((mDegrees + degrees) % 360 + 360) % 360;
        // Only the step is applied, since mBase is already turned by the earlier mDegrees; setBase
        // recycles the previous base if this view made it.
        setBase(rotate(mBase, degrees), true);
        // Clockwise quarter turns folded into 0..3: -90 gives 3, 450 gives 1.
        int turns = ((degrees / 90) % 4 + 4) % 4;
        for (BackImage backImage : backList) {
            if (backImage.rect != null) {
                turn(backImage.rect, turns);
            }
        }
        turn(mCrop, turns);
        rebuildSource();
    }

    public Bitmap getSourceImage() {
        return mSource;
    }

    /** Takes the part under the board as a new piece and blacks it out in the picture. */
    public Bitmap getCroppedImage() {
        if (mSource == null) {
            return null;
        }
        // toPixels clamps the board to the bitmap's bounds before the cut.
        Rect r = toPixels(mCrop, mSource);
        // Cut from mSource, so any earlier piece's part inside the board comes out black.
        Bitmap piece = Bitmap.createBitmap(mSource, r.left, r.top, r.width(), r.height());
        // A copy, because mCrop keeps changing with drags and turns while this piece's block must
        // stay where it was cut.
        backList.add(new BackImage(piece, new RectF(mCrop), nextIndex()));
        rebuildSource();
        return piece;
    }

    /** Puts the board back in the middle of the picture. */
    public void refreshCropView() {
        mCrop.set(DEFAULT_BOARD);
        mCropBoard.invalidate();
    }

    public void setCropBoardVisible() {
        mCropBoard.setVisibility(View.VISIBLE);
    }

    public void setCropBoardGone() {
        mCropBoard.setVisibility(View.GONE);
    }

    public int getCropBoardStatus() {
        return mCropBoard.getVisibility();
    }

    public int getVisibleStatusForCropView() {
        return mCropBoard.getVisibility();
    }

    /** Takes back the last piece. */
    public void backCrop() {
        if (!backList.isEmpty()) {
            backList.remove(backList.size() - 1);
            rebuildSource();
        }
    }

    /** Takes back the piece at this position of the list, from 1. */
    public void backCrop(int position) {
        // position counts from 1; outside 1..size, List.remove throws IndexOutOfBoundsException.
        backList.remove(position - 1);
        rebuildSource();
    }

    /** Takes back the piece of this answer slot (edit mode). */
    public void backCropFromEdit(int index) {
        for (int i = 0; i < backList.size(); i++) {
            if (backList.get(i).index == index) {
                backList.remove(i);
                rebuildSource();
                return;
            }
        }
    }

    /** Adds a piece that is no part of the picture, in the given answer slot. */
    public void setNotBackImage(Bitmap bitmap, int index) {
        // No rebuildSource: a piece without a rect adds no black block.
        backList.add(new BackImage(bitmap, null, index));
    }

    /** Adds a piece that is no part of the picture, in the next slot. */
    public void setNotBackImage(Bitmap bitmap) {
        backList.add(new BackImage(bitmap, null, nextIndex()));
    }

    /** Adds a piece that is no part of the picture, at the end of the list. */
    public void setNotBackImageList(Bitmap bitmap) {
        backList.add(new BackImage(bitmap, null, nextIndex()));
    }

    public List<BackImage> getBackList() {
        return backList;
    }

    public int getBackListCount() {
        return backList.size();
    }

    public int getCount() {
        return backList.size();
    }

    /** Frees the picture bitmaps this view made. */
    public void recycleBitmap() {
        // The ImageView lets go of mSource first so it never draws a recycled bitmap.
        mImageView.setImageBitmap(null);
        if (mSource != null && !mSource.isRecycled()) {
            mSource.recycle();
        }
        // The caller's own picture is left alone; only a turned copy made here is recycled.
        if (mBaseOwned && mBase != null && !mBase.isRecycled()) {
            mBase.recycle();
        }
        mSource = null;
        mBase = null;
    }

    /**
     * Edit mode takes the lowest number not yet used, rescanning after each hit: with 1 and 3 used
     * this gives 2; with 1 and 2 used, 3.
     */
    private int nextIndex() {
        if (!fromEdit) {
            return backList.size() + 1;
        }
        int index = 1;
        boolean used = true;
        while (used) {
            used = false;
            for (BackImage backImage : backList) {
                if (backImage.index == index) {
                    used = true;
                    index++;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * The old base goes only if this view made it and it is not the bitmap coming in.
     */
    private void setBase(Bitmap bitmap, boolean owned) {
        if (mBaseOwned && mBase != null && mBase != bitmap) {
            mBase.recycle();
        }
        mBase = bitmap;
        mBaseOwned = owned;
    }

    private void rebuildSource() {
        if (mBase == null) {
            mSource = null;
        } else {
            // Rebuilt from mBase each time, so taking a piece back brings its part back; the copy
            // is mutable so the Canvas can draw on it.
            mSource = mBase.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(mSource);
            Paint black = new Paint();
            black.setColor(Color.BLACK);
            for (BackImage backImage : backList) {
                if (backImage.rect != null) {
                    canvas.drawRect(toPixels(backImage.rect, mSource), black);
                }
            }
        }
        // Also done with null, which clears the picture shown.
        mImageView.setImageBitmap(mSource);
        mCropBoard.invalidate();
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /** Turns a rectangle given in fractions clockwise by quarter turns. */
    private static void turn(RectF r, int quarterTurns) {
        for (int i = 0; i < quarterTurns; i++) {
            r.set(1 - r.bottom, r.left, 1 - r.top, r.right);
        }
    }

    /**
     * Fractions to pixels, inside the bitmap and at least one pixel wide and high where it fits:
     * the default board on 400 x 300 gives (100, 75, 300, 225).
     */
    private static Rect toPixels(RectF fraction, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int left = Math.max(0, Math.round(fraction.left * w));
        int top = Math.max(0, Math.round(fraction.top * h));
        int right = Math.min(w, Math.max(left + 1, Math.round(fraction.right * w)));
        int bottom = Math.min(h, Math.max(top + 1, Math.round(fraction.bottom * h)));
        return new Rect(left, top, right, bottom);
    }

    /** Where the picture is drawn in this view (fitted and centred), or null if none. */
    private RectF imageRect() {
        // Before layout the view has no size; the board then draws nothing and lets touches pass.
        if (mSource == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // The whole picture is fitted: 400 x 200 in a 1000 x 800 view scales by 2.5 to 1000 x 500,
        // with its top at 150.
        float scale = Math.min((float) getWidth() / mSource.getWidth(),
                (float) getHeight() / mSource.getHeight());
        float w = mSource.getWidth() * scale;
        float h = mSource.getHeight() * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    /** The board: dims the picture around it, draws its frame and follows the finger. */
    private class CropBoard extends View {
        /**
         * Bit flags, so a corner is two edges at once, e.g. LEFT | TOP = 3; MOVE is used only when
         * no edge is hit.
         */
        private static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float touchRadius;
        private int mode = NONE;
        private float lastX, lastY;

        CropBoard(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            // Also used as the length of the corner handles.
            touchRadius = 24 * density;
            dimPaint.setColor(Color.argb(140, 0, 0, 0));
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            framePaint.setStrokeWidth(2 * density);
            cornerPaint.setStyle(Paint.Style.STROKE);
            cornerPaint.setColor(Color.WHITE);
            cornerPaint.setStrokeWidth(5 * density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF img = imageRect();
            if (img == null) {
                return;
            }
            RectF box = toView(img);
            // Four bands around the board inside the picture, not overlapping: above and below
            // span the full width, the sides only the board's height.
            canvas.drawRect(img.left, img.top, img.right, box.top, dimPaint);
            canvas.drawRect(img.left, box.bottom, img.right, img.bottom, dimPaint);
            canvas.drawRect(img.left, box.top, box.left, box.bottom, dimPaint);
            canvas.drawRect(box.right, box.top, img.right, box.bottom, dimPaint);
            canvas.drawRect(box, framePaint);
            if (cropStyle) {
                float len = touchRadius;
                canvas.drawLine(box.left, box.top, box.left + len, box.top, cornerPaint);
                canvas.drawLine(box.left, box.top, box.left, box.top + len, cornerPaint);
                canvas.drawLine(box.right, box.top, box.right - len, box.top, cornerPaint);
                canvas.drawLine(box.right, box.top, box.right, box.top + len, cornerPaint);
                canvas.drawLine(box.left, box.bottom, box.left + len, box.bottom, cornerPaint);
                canvas.drawLine(box.left, box.bottom, box.left, box.bottom - len, cornerPaint);
                canvas.drawLine(box.right, box.bottom, box.right - len, box.bottom, cornerPaint);
                canvas.drawLine(box.right, box.bottom, box.right, box.bottom - len, cornerPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF img = imageRect();
            if (img == null) {
                return false;
            }
            RectF box = toView(img);
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that misses the board returns false, so the rest of that gesture is not
                // sent here.
                mode = hit(box, x, y);
                lastX = x;
                lastY = y;
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    return false;
                }
                // box is rebuilt from mCrop on every event; drag changes it and the result is
                // written back as fractions.
                drag(box, img, x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                mCrop.set((box.left - img.left) / img.width(), (box.top - img.top) / img.height(),
                        (box.right - img.left) / img.width(), (box.bottom - img.top) / img.height());
                invalidate();
                return true;
            // Up, cancel and any other action end the drag.
            default:
                mode = NONE;
                return true;
            }
        }

        private RectF toView(RectF img) {
            return new RectF(img.left + mCrop.left * img.width(),
                    img.top + mCrop.top * img.height(),
                    img.left + mCrop.right * img.width(),
                    img.top + mCrop.bottom * img.height());
        }

        private int hit(RectF box, float x, float y) {
            int edges = NONE;
            // An edge counts only within touchRadius of its line and alongside the board; when the
            // board is so small that both edges are in reach, left wins over right and top over
            // bottom.
            boolean inY = y > box.top - touchRadius && y < box.bottom + touchRadius;
            boolean inX = x > box.left - touchRadius && x < box.right + touchRadius;
            if (inY && Math.abs(x - box.left) < touchRadius) {
                edges |= LEFT;
            } else if (inY && Math.abs(x - box.right) < touchRadius) {
                edges |= RIGHT;
            }
            if (inX && Math.abs(y - box.top) < touchRadius) {
                edges |= TOP;
            } else if (inX && Math.abs(y - box.bottom) < touchRadius) {
                edges |= BOTTOM;
            }
            if (edges == NONE && box.contains(x, y)) {
                edges = MOVE;
            }
            return edges;
        }

        private void drag(RectF box, RectF img, float dx, float dy) {
            if (mode == MOVE) {
                // The shift is clamped so the whole board stays on the picture.
                dx = Math.max(img.left - box.left, Math.min(img.right - box.right, dx));
                dy = Math.max(img.top - box.top, Math.min(img.bottom - box.bottom, dy));
                box.offset(dx, dy);
                return;
            }
            // Smallest board: two touch radii, but never more than the picture's shorter side, so
            // the clamps below can always be met; at density 2 this is 96 px.
            float min = Math.min(2 * touchRadius, Math.min(img.width(), img.height()));
            if ((mode & LEFT) != 0) {
                // An edge stops at the picture's edge and at min from the opposite edge.
                box.left = Math.max(img.left, Math.min(box.right - min, box.left + dx));
            }
            if ((mode & RIGHT) != 0) {
                box.right = Math.min(img.right, Math.max(box.left + min, box.right + dx));
            }
            if ((mode & TOP) != 0) {
                box.top = Math.max(img.top, Math.min(box.bottom - min, box.top + dy));
            }
            if ((mode & BOTTOM) != 0) {
                box.bottom = Math.min(img.bottom, Math.max(box.top + min, box.bottom + dy));
            }
        }
    }
}
