/*
 * Multiplies the sizes of a view tree by one factor: padding, positive layout sizes, non-zero
 * margins, text sizes, and bitmap images and backgrounds. Bitmaps are redrawn into new, resized
 * bitmaps. scaleView walks the tree depth first, running scaleViewBounds on each view before its
 * children, and scaleViewBounds picks the steps by the view's type. Each step multiplies the
 * current value, so running it twice on the same tree applies the factor twice. Selector drawables
 * are rebuilt as new StateListDrawables from their children, using fixed state sets in place of
 * the original ones.
 */
package com.cydetro.prime.ui.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sgt.utils.device.UiUtils;

public class ViewScaler {

    public static void scaleView(View view, double scale) {
        // A null root is ignored; null children are skipped in the loop below.
        if (view == null) {
            return;
        }

        // Each view changes only its own properties and its own layout params, so the parent can
        // be scaled before its children.
        scaleViewBounds(view, scale);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            final int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = vg.getChildAt(i);
                if (child != null) {
                    scaleView(child, scale);
                }
            }
        }
    }

    /**
     * @param view       拡大価率対象View
     */
    @SuppressLint("NewApi")
    private static void scaleViewBounds(View view, double scale) {
        // 《1》 背景
        boolean isCustomBtn = (view instanceof CustomButton);
        boolean isBtn = (view instanceof Button);
        // Button and CustomButton backgrounds are left at their size; only other views go through
        // scaleBackground.
        if (!isCustomBtn && !isBtn) {
            scaleBackground(view, scale);
        }

        if (isCustomBtn) {
            // ボタンテキストの設定
            scaleButtonText(view, scale);
        }

        // 《2》 Image / Text
        if (view instanceof ImageView) {
            scaleImage((ImageView) view, scale);
        }
        // Button extends TextView, so button text sizes are also scaled here.
        if (view instanceof TextView) {
            scaleText((TextView) view, scale);
        }
        // 《3》 LayoutParams
        view.setPadding(
                roundToInt(view.getPaddingLeft() * scale),
                roundToInt(view.getPaddingTop() * scale),
                roundToInt(view.getPaddingRight() * scale),
                roundToInt(view.getPaddingBottom() * scale));
        // The params object is changed in place.
        scaleLayoutParams(view.getLayoutParams(), scale);
    }

    /**
     * ImageView拡大価率設定
     */
    public static void scaleImage(ImageView view, double scale) {
        Drawable drawable = view.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            // Bitmap作成
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // 画像のサイズを生成
            Matrix matrix = new Matrix();
            // 設定縮小倍率
            matrix.postScale((float) scale, (float) scale);
            // The matrix gives the new bitmap the scaled size, so a 100x40 bitmap at 1.5 becomes
            // 150x60; a filter value of false samples without smoothing.
            Bitmap scaledImage =
                    Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            matrix,
                            false);
            // 描画
            view.setImageBitmap(scaledImage);
        } else if (drawable instanceof StateListDrawable) {
            StateListDrawable old = (StateListDrawable) drawable;
            StateListDrawable drawableNew = new StateListDrawable();
            // Only two state sets are used: the first bitmap child gets selected plus enabled, and
            // every later bitmap child gets the empty default set.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, // selected
                    new int[]{} // default
            };
            Drawable.ConstantState cs = old.getConstantState();
            // When the constant state isn't a container state, no children are read and the empty
            // list still replaces the image.
            if (cs instanceof DrawableContainer.DrawableContainerState) {
                DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) cs;
                Drawable[] ds = dcs.getChildren();
                int stateIndex = 0;
                for (Drawable d : ds) {
                    if (d instanceof BitmapDrawable) {
                        // 画像のサイズを生成
                        Matrix matrix = new Matrix();
                        // 設定縮小倍率
                        matrix.postScale((float) scale, (float) scale);
                        // ステート復元
                        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                        Bitmap scaledImage =
                                Bitmap.createBitmap(
                                        bitmap,
                                        0,
                                        0,
                                        bitmap.getWidth(),
                                        bitmap.getHeight(),
                                        matrix,
                                        false);
                        BitmapDrawable bitmapDrawable =
                                new BitmapDrawable(
                                        view.getResources(), scaledImage);
                        // Math.min keeps the index at the last entry, so three bitmap children map
                        // to selected, default, default. A StateListDrawable uses the first entry
                        // that matches, so only the second child is ever drawn as the default.
                        // Children that aren't bitmaps are dropped.
                        drawableNew.addState(states[Math.min(stateIndex++, states.length - 1)], bitmapDrawable);
                    }
                }
            }
            // 描画
            view.setImageDrawable(drawableNew);
        }
    }

    /**
     * 背景拡大価率設定
     */
    private static void scaleBackground(final View view, double scale) {
        Drawable drawable = view.getBackground();
        // Plain backgrounds are turned into a bitmap and scaled, while selector backgrounds are
        // rebuilt in the branch below. Nine-patch and layer backgrounds match neither branch and
        // keep their size.
        if (drawable != null
                && !(drawable instanceof NinePatchDrawable)
                && !(drawable instanceof LayerDrawable)
                && !(drawable instanceof StateListDrawable)) {
            Bitmap bitmap = drawableToBitmap(drawable);
            // drawableToBitmap returns null when the drawable has no intrinsic size; a
            // ColorDrawable reports -1, for example, so its background stays unchanged.
            if (bitmap != null) {
                // 画像のサイズを生成
                Matrix matrix = new Matrix();
                // 設定縮小倍率
                matrix.postScale((float) scale, (float) scale);
                Bitmap scaledImage =
                        Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.getWidth(),
                                bitmap.getHeight(),
                                matrix,
                                false);
                // 描画
                UiUtils.setBackgroundCompat(view, new BitmapDrawable(view.getResources(), scaledImage));
                // メモリ解放
                bitmap.recycle();
            }
        } else if (drawable instanceof StateListDrawable) {
            StateListDrawable stateList = (StateListDrawable) drawable;
            StateListDrawable stateListNew = new StateListDrawable();
            // The first kept child gets pressed plus enabled and every later one the default set.
            // Bitmap children are scaled; nine-patch, color and layer children are kept unscaled
            // in their order. Other children are dropped and use no state slot.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, // pressed
                    new int[]{} // default
            };
            Drawable.ConstantState cs = stateList.getConstantState();
            if (cs instanceof DrawableContainer.DrawableContainerState) {
                DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) cs;
                Drawable[] ds = dcs.getChildren();
                int stateIndex = 0;
                for (Drawable d : ds) {
                    if (d instanceof BitmapDrawable) {
                        // 画像のサイズを生成
                        Matrix matrix = new Matrix();
                        // 設定縮小倍率
                        matrix.postScale((float) scale, (float) scale);
                        // ステート復元
                        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                        Bitmap scaledImage =
                                Bitmap.createBitmap(
                                        bitmap,
                                        0,
                                        0,
                                        bitmap.getWidth(),
                                        bitmap.getHeight(),
                                        matrix,
                                        false);
                        BitmapDrawable bitmapDrawable =
                                new BitmapDrawable(
                                        view.getResources(), scaledImage);
                        // Index clamped as in scaleImage, so extra children all fall to the
                        // default set.
                        stateListNew.addState(states[Math.min(stateIndex++, states.length - 1)], bitmapDrawable);
                    } else if (d instanceof NinePatchDrawable
                            || d instanceof ColorDrawable
                            || d instanceof LayerDrawable) {
                        // ステート復元
                        stateListNew.addState(states[Math.min(stateIndex++, states.length - 1)], d);
                    }
                }
            }
            // The rebuilt list replaces the background even if no child was kept.
            UiUtils.setBackgroundCompat(view, stateListNew);
        }
    }

    /**
     * 背景からビットマップオブジェクトを作成する。
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // A size of zero or less, including the -1 that drawables with no intrinsic size report,
        // gives null, and callers then skip the background.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Opaque drawables use RGB_565 at 2 bytes per pixel; anything with alpha uses ARGB_8888 so
        // transparency is kept.
        Bitmap bitmap =
                Bitmap.createBitmap(
                        w,
                        h,
                        drawable.getOpacity() != PixelFormat.OPAQUE
                                ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the intrinsic size so the drawing fills the whole bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * LayoutParamも拡大価率変換
     */
    public static void scaleLayoutParams(LayoutParams inParam, double scale) {
        if (inParam == null) {
            return;
        }

        // Only real pixel sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their
        // meaning; for example, 200 at 0.75 becomes 150.
        if (inParam.width > 0) {
            inParam.width = roundToInt(inParam.width * scale);
        }
        if (inParam.height > 0) {
            inParam.height = roundToInt(inParam.height * scale);
        }
        if (inParam instanceof MarginLayoutParams) {
            // Zero margins are skipped, and negative margins are scaled along with positive ones.
            if (((MarginLayoutParams) inParam).leftMargin != 0) {
                ((MarginLayoutParams) inParam).leftMargin =
                        roundToInt(((MarginLayoutParams) inParam).leftMargin * scale);
            }

            if (((MarginLayoutParams) inParam).rightMargin != 0) {
                ((MarginLayoutParams) inParam).rightMargin =
                        roundToInt(((MarginLayoutParams) inParam).rightMargin * scale);
            }

            if (((MarginLayoutParams) inParam).topMargin != 0) {
                ((MarginLayoutParams) inParam).topMargin =
                        roundToInt(((MarginLayoutParams) inParam).topMargin * scale);
            }

            if (((MarginLayoutParams) inParam).bottomMargin != 0) {
                ((MarginLayoutParams) inParam).bottomMargin =
                        roundToInt(((MarginLayoutParams) inParam).bottomMargin * scale);
            }
        }
    }

    /**
     * 文字サイズ拡大価率
     *
     * @param view         textView
     */
    private static void scaleText(TextView view, double scale) {
        // getTextSize returns pixels, so the new size is set in pixels to keep sp density from
        // being applied a second time; 30 px at 1.5 becomes 45 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * (float) scale);
    }

    public static void scaleSelector(View view, double scale) {
        // 背景拡大価率処理
        StateListDrawable stateList = (StateListDrawable) view.getBackground();
        StateListDrawable stateListNew = new StateListDrawable();
        // ステート設定
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{} // default
        };
        Drawable.ConstantState cs = stateList.getConstantState();
        if (cs instanceof DrawableContainer.DrawableContainerState) {
            DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) cs;
            Drawable[] ds = dcs.getChildren();
            int stateIndex = 0;
            for (Drawable d : ds) {
                if (d instanceof BitmapDrawable) {
                    // 画像のサイズを生成
                    Matrix matrix = new Matrix();
                    // 設定縮小倍率
                    matrix.postScale((float) scale, (float) scale);
                    // ステート復元
                    Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                    Bitmap scaledImage =
                            Bitmap.createBitmap(
                                    bitmap,
                                    0,
                                    0,
                                    bitmap.getWidth(),
                                    bitmap.getHeight(),
                                    matrix,
                                    false);
                    BitmapDrawable bitmapDrawable =
                            new BitmapDrawable(
                                    view.getResources(), scaledImage);
                    stateListNew.addState(states[stateIndex++], bitmapDrawable);
                }
            }
        }
        UiUtils.setBackgroundCompat(view, stateListNew);

        // Only the children go through scaleView; this view's own padding, layout params and text
        // are not scaled.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            final int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = vg.getChildAt(i);
                if (child != null) {
                    scaleView(child, scale);
                }
            }
        }
    }

    private static void scaleButtonText(View view, double scale) {
        CustomButton btn = (CustomButton) view;
        // Multiplies the current size as returned by getTextSize.
        btn.setTextSize((float) (btn.getTextSize() * scale));
    }

    private static int roundToInt(double value) {
        // Adding 0.5 and truncating rounds half up for positive values, so 22.5 becomes 23.
        // Truncation goes toward zero, so negative values can round up: -3.2 becomes -2.7 and then
        // -2.
        return (int) (value + 0.5);
    }

}
