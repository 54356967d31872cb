/*
 * Loads remote images into ImageViews through a Volley RequestQueue with a disk cache, plus an
 * ImageLoader backed by an in-memory bitmap cache. initialize must run before any loadImage call,
 * because both static fields start null; MyApp.initSdk makes that call. Each loadImage wraps its
 * options in a BitmapResponseHandler, which Volley calls back.
 */
package com.cydetro.prime.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.cydetro.prime.ui.common.BitmapResponseHandler;

import java.io.File;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.BitmapLruCache;

public class ImageHelper {
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    public ImageHelper() {
    }

    public static void initialize(Context context) {
        // The disk cache holds 20971520 bytes, which is 20 MiB, under the app's cache directory;
        // start launches the queue's dispatchers, so requests are served only after it.
        requestQueue = new RequestQueue(
                new DiskBasedCache(new File(context.getCacheDir(), "volley"), 20971520),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
    }

    public static void loadImage(String url, ImageView view, int maxWidth, int maxHeight, int cornerRadius, int scaleMode, String tagKey) {
        loadImageRequest(url, new BitmapResponseHandler(view, maxWidth, maxHeight, cornerRadius, scaleMode, 1, tagKey));
    }

    public static void loadImage(String url, ImageView view, int maxWidth, int maxHeight, int cornerRadius, int scaleMode, String tagKey, boolean tinted) {
        loadImageRequest(url, new BitmapResponseHandler(view, maxWidth, maxHeight, cornerRadius, scaleMode, 0, 0, 1, tagKey, false, tinted));
    }

    private static void loadImageRequest(String url, BitmapResponseHandler handler) {
        RemoteLogger.verbose("load image from: " + url);
        // A url without "http" makes no request, so handler never gets a callback.
        if(url.contains("http")) {
            imageLoader.get(url, handler);
        }

    }

    public static double computeScaleRatio(int bmpWidth, int bmpHeight, int reqWidth, int reqHeight) {
        // Takes the smaller of the height and width ratios so the bitmap fits both limits; for
        // example, a 400x200 bitmap for 100x100 gives min(0.5, 0.25) = 0.25. A zero bitmap size
        // gives an infinite or NaN ratio, not an exception.
        double ratio = (double)reqHeight / (double)bmpHeight;
        double ratioW = (double)reqWidth / (double)bmpWidth;
        ratio = ratio < ratioW?ratio:ratioW;
        return ratio;
    }
}
