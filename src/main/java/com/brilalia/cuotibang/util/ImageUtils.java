package com.brilalia.cuotibang.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo helpers: load scaled, save as JPEG, black-and-white filter, join two photos, camera.
 */
public class ImageUtils {
    /** Luminance at or above which a pixel turns white in setColor. */
    private static final int THRESHOLD = 128;

    /**
     * Decodes a file, sub-sampled by powers of two until it fits in maxWidth x maxHeight. Null when
     * the file cannot be decoded.
     */
    public static Bitmap createBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only outWidth and outHeight and allocates no pixels. A file that cannot
        // be decoded leaves them at -1, so the loop below ends at once.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A limit of 0 or less keeps the full size.
        if (maxWidth > 0 && maxHeight > 0) {
            // Each step halves both sides. For example, 4000x3000 into 1000x1000 stops at
            // sampleSize 4, giving 1000x750.
            while (options.outWidth / sampleSize > maxWidth
                    || options.outHeight / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        // The decoder rounds inSampleSize down to a power of two, and this value already is one.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void saveImage(String dir, String fileName, Bitmap bitmap) {
        saveImage(new File(dir, fileName).getAbsolutePath(), bitmap);
    }

    /**
     * Writes the bitmap as JPEG, creating the folders.
     */
    public static void saveImage(String path, Bitmap bitmap) {
        File file = new File(path);
        // mkdirs() creates any missing folders and does nothing when they exist.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is 90 of 100. JPEG drops any transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A black-and-white copy: each pixel's grey level against a fixed threshold. The source is
     * left as it is.
     */
    public static Bitmap setColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so a 1000x1000 bitmap needs a 4 MB array.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The weights 0.299, 0.587 and 0.114 are scaled by 1000 to stay in integers, giving 0
            // to 255. For example, (200, 100, 50) gives 124200 / 1000 = 124, which turns black.
            int grey = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            // Alpha is dropped, so every output pixel is opaque.
            pixels[i] = grey >= THRESHOLD ? Color.WHITE : Color.BLACK;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Joins two photos, the first above the second (mode 1, the only mode used). The narrower one
     * is scaled, keeping its proportions, to the wider one's width.
     */
    public static Bitmap puzzleImage(int mode, Bitmap first, Bitmap second) {
        // The mode argument is not read.
        int width = Math.max(first.getWidth(), second.getWidth());
        Bitmap top = scaleToWidth(first, width);
        Bitmap bottom = scaleToWidth(second, width);
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The white fill shows through any transparent pixels of the two sources.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return result;
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap.getWidth() == width) {
            // A bitmap that already has the width is returned as the same instance.
            return bitmap;
        }
        // The height keeps the aspect ratio. For example, 800x600 scaled to width 1200 becomes
        // 1200x900.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Starts the system camera, which writes the photo to output; the result comes back to the
     * activity under requestCode.
     */
    public static void getPhotoPathFromSystemCamera(Activity activity, int requestCode, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the full-size photo is written to output. The caller reads it there,
        // not from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }
}
