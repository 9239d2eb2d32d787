/*
 * Hands a bitmap straight back: compressBitmap returns the same object it receives.
 */
package com.brilalia.cuotibang.util;

import android.graphics.Bitmap;

/**
 * 进行Bitmap的一些操作。
 *
 */
public class BitmapUtils {
  public static Bitmap compressBitmap(Bitmap bitMap) {
    return bitMap;
  }
}
