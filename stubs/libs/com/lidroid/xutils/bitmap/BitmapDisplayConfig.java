// Stand-in for xUtils 2's BitmapDisplayConfig (not served by any registry): the callers only
// receive it in BitmapLoadCallBack, so it holds no settings.
package com.lidroid.xutils.bitmap;

/**
 * Empty here, unlike the library's class, which holds display settings.
 */
public class BitmapDisplayConfig {
}
