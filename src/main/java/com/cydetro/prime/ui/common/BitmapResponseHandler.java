/*
 * Collects the bitmaps that Volley image requests deliver for one ImageView. Once the expected
 * number has arrived, it composes them into one bitmap, rounds its corners, can crop it to a
 * circle, sets it on the view and applies the tint setting. One handler can serve several
 * requests: each onResponse that carries a bitmap adds it to loadedBitmaps and calls applyBitmaps,
 * which acts only when loaded plus pending bitmaps equal imageCount. When tagKey is set, the
 * view's tag must still equal it, so a view that now shows another request is left alone. An error
 * sets imageCount to -1, and after that the count check can no longer match.
 */
package com.cydetro.prime.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cydetro.prime.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.UiUtils;
import sgt.utils.bitmap.BitmapUtils;

/**
 * volley bitmap response handler
 */
public class BitmapResponseHandler implements ImageLoader.ImageListener {

    private final ImageView imageView;
    private final int emptyResId;
    private final int errorResId;
    private int targetWidth = 0;
    private int targetHeight = 0;
    private int cornerRadius = 0;
    /**
     * 0 means unset, 1 stretches to the exact target size and 2 scales both sides by one ratio; it
     * is only used when exactly one image is expected.
     */
    private int scaleMode = 0;

    private boolean circle = false;
    private boolean tinted = false;

    /**
     * Number of bitmaps that must arrive before anything is drawn.
     */
    private int imageCount = 1;
    private List<Bitmap> loadedBitmaps = null;
    /**
     * Counted with loadedBitmaps toward imageCount and appended to them just before composing.
     */
    private List<Bitmap> pendingBitmaps = null;
    /**
     * When non-null, compared with the view's tag string so that the result is dropped once the
     * view belongs to another request.
     */
    private String tagKey = null;

    public BitmapResponseHandler(ImageView imageView,
                                 int maxWidth,
                                 int maxHeight,
                                 int cornerRadius,
                                 int scaleMode,
                                 int emptyResId,
                                 int errorResId,
                                 int imageCount,
                                 String tagKey,
                                 boolean circle,
                                 boolean tinted) {
        this.imageView = imageView;
        this.targetWidth = maxWidth;
        this.targetHeight = maxHeight;
        this.cornerRadius = cornerRadius;
        this.scaleMode = scaleMode;
        this.emptyResId = emptyResId;
        this.errorResId = errorResId;
        this.imageCount = imageCount;
        this.loadedBitmaps = new ArrayList<>();
        this.pendingBitmaps = new ArrayList<>();
        this.tagKey = tagKey;
        this.circle = circle;
        this.tinted = tinted;
    }

    public BitmapResponseHandler(ImageView imageView,
                                 int maxWidth,
                                 int maxHeight,
                                 int cornerRadius,
                                 int scaleMode,
                                 int imageCount,
                                 String tagKey) {
        // Convenience form: 0 for both placeholders means none is shown, with no circle crop and
        // no tint.
        this(imageView, maxWidth, maxHeight, cornerRadius, scaleMode, 0, 0, imageCount, tagKey, false, false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The stale-tag check only applies to single-image requests; a multi-image handler always
        // shows the error image.
        if (imageCount == 1) {
            if (tagKey != null) {
                if (!imageView.getTag().toString().equals(tagKey)) {
                    // no longer interested in this request
                    return;
                }
            }
        }

        // The size sum in applyBitmaps is never negative, so bitmaps that arrive after an error
        // are still collected but never drawn.
        imageCount = -1;
        if (imageView != null && errorResId != 0) {
            imageView.setImageResource(errorResId);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (imageView != null) {
            // Volley's ImageLoader can call back immediately with a null bitmap when the image is
            // not cached; that case shows the empty placeholder, if one is set, instead.
            if (response.getBitmap() != null) {
                loadedBitmaps.add(response.getBitmap());
                applyBitmaps();
            } else if (emptyResId != 0) {
                imageView.setImageResource(emptyResId);
            }
        }
    }

    private void applyBitmaps() {
        // Example: with imageCount 3, the first two responses only add to the list, and the third
        // makes the sum 3 and triggers composition.
        if (loadedBitmaps.size() + pendingBitmaps.size() == imageCount) {
            // tagKey != null
            if (tagKey != null) {
                if (!imageView.getTag().toString().equals(tagKey)) {
                    // no longer interested in this request
                    return;
                }
            }

            Bitmap bitmap = null;
            int tWidth = targetWidth;
            int tHeight = targetHeight;

            loadedBitmaps.addAll(pendingBitmaps);

            // Only a single image is sized from its own dimensions; for several images tWidth and
            // tHeight stay at the target size.
            if (imageCount == 1) {
                bitmap = loadedBitmaps.get(0);
                tWidth = bitmap.getWidth();
                tHeight = bitmap.getHeight();

                // a bitmap larger than the target is fitted unless a scale mode is set
                if (tWidth > targetWidth || tHeight > targetHeight) {
                    if (scaleMode == 0) {
                        // This writes the field, so the fit mode stays in force for any later draw
                        // through this handler.
                        scaleMode = 2;
                    }
                }

                switch (scaleMode) {
                    case 2:
                        // One ratio applied to both sides keeps the aspect ratio: with 800x400, a
                        // ratio of 0.25 gives 200x100, and the int casts below drop any fraction.
                        double scale = ImageHelper.computeScaleRatio(tWidth, tHeight, targetWidth, targetHeight);
                        tWidth = (int) (tWidth * scale);
                        tHeight = (int) (tHeight * scale);
                        break;
                    case 1:
                        tWidth = targetWidth;
                        tHeight = targetHeight;
                        break;
                }
            }

            // Even a single image goes through compose, so corner rounding and the circle crop
            // always act on the composed output.
            bitmap = BitmapUtils.compose(loadedBitmaps, tWidth, tHeight, 3);
            bitmap = BitmapUtils.roundCorners(bitmap, cornerRadius);
            if (circle) {
                bitmap = toCircle(bitmap);
            }

            imageView.setImageBitmap(bitmap);

            UiUtils.applyTint(imageView, tinted);
        }
    }

    /**
     * Crops the centred square with side min(width, height) and paints it as an anti-aliased
     * filled circle on a new ARGB_8888 bitmap; a 300x200 source gives size 200, crop offset (50,
     * 0) and radius 100.
     */
    private static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The square and the output are the same size, so the shader maps pixels one to one and
        // CLAMP only matters at the edge.
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

}
