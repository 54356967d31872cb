/*
 * Volley image cache that keeps bitmaps in an LruCache whose capacity and entry sizes are counted
 * in kilobytes.
 */
package sgt.utils.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import sgt.utils.device.RemoteLogger;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return this.sizeOfBitmap(key, value);
    }

    public static int defaultCacheSize() {
        // Example: a 256 MB heap limit is 262144 KB, so the default cache holds 65536 KB.
        return (int)(Runtime.getRuntime().maxMemory() / 1024L) / 4;
    }

    public BitmapLruCache() {
        this(BitmapLruCache.defaultCacheSize());
    }

    public BitmapLruCache(int unit) {
        super(unit);
        RemoteLogger.debug("BitmapLruCache", "create BitmapLruCache, size: " + unit + " KB.");
    }

    protected int sizeOfBitmap(String k, Bitmap b) {
        // Example: a 100x100 bitmap with 4 bytes per pixel has 400 row bytes, giving 40000 / 1024
        // = 39 KB.
        return b.getRowBytes() * b.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String str) {
        return this.get(str);
    }

    @Override
    public void putBitmap(String str, Bitmap bitmap) {
        this.put(str, bitmap);
    }
}
