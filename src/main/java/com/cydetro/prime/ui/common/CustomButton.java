/*
 * Draws a button face itself: centered text, possibly several lines, or a bitmap image over the
 * view's background, darkened while pressed. The constructor reads the customButton attributes
 * into the paint, the typeface, the press flag and an image scaled by the app layout scale.
 * onMeasure records the size that onDraw centers against. A touch listener darkens the button on
 * press and restores it on release only when clickType is set, and setEnabled uses the same mask
 * to dim a disabled button. The text and image setters each clear the other, and onDraw prefers
 * text when both exist.
 */
package com.cydetro.prime.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydetro.prime.R;
import com.cydetro.prime.util.AppSetup;
import sgt.utils.device.UiUtils;

public class CustomButton extends View {

    private final Context context;
    private Paint paint = null;
    private String text = null;
    /**
     * Kept apart from the paint so the normal color can be restored and the pressed color derived
     * from it.
     */
    private int textColor = 0xffffffff;
    private Typeface typeface = Typeface.DEFAULT;

    /**
     * Set in onMeasure and used by onDraw to center text and images.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;
    /**
     * False unless the clickType attribute or setClickType turns it on; while false, presses do
     * not darken the button.
     */
    private boolean clickType = false;
    private BitmapDrawable textureDrawable = null;

    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener touchListener = new OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (clickType) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setButtonMask(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setButtonMask(true);
                }
            }
            // Returning false leaves the event unconsumed, so normal click handling and any
            // OnClickListener still run.
            return false;
        }
    };

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        // 30px is the starting size; a textSize attribute replaces it.
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.CENTER);

        // 讀取配置(依 customButton 屬性索引)
        TypedArray defaultArray = context.obtainStyledAttributes(attrs, R.styleable.customButton);
        // Only attributes set in XML are visited, so any attribute that is absent leaves its field
        // at the initial value.
        int count = defaultArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int type = defaultArray.getIndex(i);
            if (type == R.styleable.customButton_text) {// 文字
                text = defaultArray.getString(type);
            } else if (type == R.styleable.customButton_textColor) {// 文字顏色
                textColor = defaultArray.getColor(type, 0xffffffff);
                paint.setColor(textColor);
            } else if (type == R.styleable.customButton_textSize) {// 文字大小
                paint.setTextSize(defaultArray.getDimension(type, 20));
            } else if (type == R.styleable.customButton_typeface) {// 字型
                // Any value other than bold, including none, gives the default typeface.
                if ("bold".equals(defaultArray.getString(type))) {
                    typeface = Typeface.DEFAULT_BOLD;
                } else {
                    typeface = Typeface.DEFAULT;
                }
                paint.setTypeface(typeface);
            } else if (type == R.styleable.customButton_clickType) {// 按下時變暗
                clickType = defaultArray.getBoolean(type, true);
            } else if (type == R.styleable.customButton_textSrc) {// 文字圖片
                Drawable drawable = defaultArray.getDrawable(type);
                if (drawable != null) {
                    Bitmap bitmap = UiUtils.drawableToBitmap(drawable);
                    Matrix matrix = new Matrix();
                    // The image is scaled here by the app layout scale; onDraw then draws it at
                    // that pixel size with no further scaling.
                    matrix.postScale((float) AppSetup.getLayoutScale(), (float) AppSetup.getLayoutScale());
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, false);

                    textureDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                }
            }
        }
        // The TypedArray is recycled once all attributes are read, and nothing reads from it
        // afterwards.
        defaultArray.recycle();

        this.setOnTouchListener(touchListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (text != null && text.length() > 0) {
            int x = this.getPaddingLeft();
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            String[] textList = text.split("\n");
            float strHeight = fontMetrics.descent - fontMetrics.ascent;
            // Each line is descent minus ascent tall, and the block is centered vertically.
            // Because ascent is negative, subtracting it moves down to the first baseline.
            // Example: height 100, line height 30 and two lines give (100 - 60) / 2 = 20, plus 24
            // for an ascent of -24, so the baselines are 44 and 74.
            float startY = (viewHeight - strHeight * textList.length) / 2 - fontMetrics.ascent;

            for (String str : textList) {
                // The paint is center-aligned, so x is the horizontal middle shifted right by the
                // left padding.
                canvas.drawText(str, x + viewWidth / 2, startY, paint);
                startY += strHeight;
            }
        } else if (textureDrawable != null) {
            Bitmap bitmap = UiUtils.drawableToBitmap(textureDrawable);
            // The image is centered by offsetting it by half the leftover width and height.
            canvas.drawBitmap(bitmap, (viewWidth - bitmap.getWidth()) / 2, (viewHeight - bitmap.getHeight()) / 2, paint);
        }
    }

    /**
     * 測量控件大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are taken as they are, whatever the spec mode.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = height;

        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setText(int text) {
        this.text = context.getString(text);
        textureDrawable = null;
        invalidate();
    }

    public void setText(String text) {
        // text must not be null, because toString is called on it.
        this.text = text.toString();
        textureDrawable = null;
        invalidate();
    }

    public void setTextColor(int text_color) {
        textColor = text_color;
        paint.setColor(textColor);
        invalidate();
    }

    public void setTextSrc(int resource_id) {
        // Like the textSrc attribute, the decoded resource is scaled by the layout scale.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resource_id);
        Matrix matrix = new Matrix();
        matrix.postScale((float) AppSetup.getLayoutScale(), (float) AppSetup.getLayoutScale());
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        textureDrawable = new BitmapDrawable(getResources(), scaledBitmap);
        text = null;
        invalidate();
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        invalidate();
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // A disabled button gets the same dark mask as a pressed one. With its touch listener
        // removed, no release can undo the mask until the button is enabled again.
        setButtonMask(enabled);

        if (enabled) {
            this.setOnTouchListener(touchListener);
        } else {
            this.setOnTouchListener(null);
        }
        invalidate();
    }

    public void setClickType(boolean clickType) {
        this.clickType = clickType;
    }

    @SuppressWarnings("deprecation")
    private void setButtonMask(boolean isNormal) {
        int baseTextColor = textColor;
        if (isNormal) {
            // A multiplier of all ones with zero added leaves the colors unchanged, which clears
            // the pressed tint. The background must be non-null here, since it is dereferenced.
            this.getBackground().setColorFilter(new LightingColorFilter(0xffffffff, 0x00000000));
            if (textureDrawable != null) {
                textureDrawable.setColorFilter(new LightingColorFilter(0xffffffff, 0x00000000));
            }
            paint.setColor(textColor);
        } else {
            // An RGB multiplier of 0x80 per channel scales each channel to about half.
            this.getBackground().setColorFilter(new LightingColorFilter(0x88808080, 0x00000000));
            if (textureDrawable != null) {
                textureDrawable.setColorFilter(new LightingColorFilter(0x88808080, 0x00000000));
            }
            // The text is dimmed by halving each channel at full alpha, so white 0xffffffff
            // becomes 127,127,127. textColor itself is left unchanged for the restore.
            int red = (baseTextColor >> 16) & 0xff;
            int green = (baseTextColor >> 8) & 0xff;
            int blue = (baseTextColor >> 0) & 0xff;

            red = red / 2;
            green = green / 2;
            blue = blue / 2;
            paint.setColor(Color.argb(255, red, green, blue));
        }
    }
}
