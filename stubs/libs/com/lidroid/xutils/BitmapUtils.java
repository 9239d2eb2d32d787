// Stand-in for xUtils 2's BitmapUtils (not served by any registry): display(view, uri) loads a
// local file path or an http(s) URL on a background thread (downsampled to the screen size) and
// sets it on the main thread: ImageView bitmap, else view background. Bitmaps are kept in a
// memory cache by uri; http downloads are kept in a disk cache under the app cache dir.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final File diskCacheDir;
    private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
    private final LruCache<String, Bitmap> memCache;
    /** The uri each view shows last, so a late load for a reused view is dropped. Main thread only. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = new File(this.context.getCacheDir(), "xBitmapCache");
        int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultCallBack<T>();
        pending.put(container, uri);
        if (uri == null || uri.length() == 0) {
            cb.onLoadFailed(container, uri, null);
            return;
        }
        Bitmap cached = memCache.get(uri);
        if (cached != null) {
            cb.onLoadCompleted(container, uri, cached, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        cb.onLoadStarted(container, uri, displayConfig);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    File file;
                    if (isHttp(uri)) {
                        file = diskCacheFile(uri);
                        if (file.exists()) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            download(uri, file);
                        }
                    } else {
                        file = new File(uri);
                    }
                    bitmap = decode(file);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            memCache.put(uri, result);
                        }
                        if (!uri.equals(pending.get(container))) {
                            return;
                        }
                        pending.remove(container);
                        if (result != null) {
                            cb.onLoadCompleted(container, uri, result, displayConfig, loadFrom);
                        } else {
                            cb.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * The config argument is ignored, and the lookup is by uri alone. xUtils keys its memory cache
     * by the uri together with the display config.
     */
    public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
        return uri == null ? null : memCache.get(uri);
    }

    public File getBitmapFileFromDiskCache(String uri) {
        File file = diskCacheFile(uri);
        return file.exists() ? file : null;
    }

    private static boolean isHttp(String uri) {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    private File diskCacheFile(String uri) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder name = new StringBuilder();
            for (byte b : md5.digest(uri.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(diskCacheDir, name.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void download(String uri, File target) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code + " for " + uri);
            }
            target.getParentFile().mkdirs();
            File temp = new File(target.getPath() + ".tmp" + Thread.currentThread().getId());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Decodes a file, halving its size until it fits the screen. */
    private Bitmap decode(File file) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxW = Math.max(dm.widthPixels, 1);
        int maxH = Math.max(dm.heightPixels, 1);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxW || options.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {

        @Override
        public void onLoadCompleted(T container, String uri, Bitmap bitmap,
                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }
        }

        /**
         * The empty body leaves the view unchanged on failure. xUtils' default callback instead
         * sets the given failure drawable on the view.
         */
        @Override
        public void onLoadFailed(T container, String uri, Drawable drawable) {
        }
    }
}
