/*
 * Shows a non-cancelable, title-less dialog with a status image and one optional button, scaled by
 * a factor given to the constructor. The constructor inflates the shared layout through the
 * overridden setContentView, clears the window background and calls initViews. initViews wires the
 * button and picks the image from Style. Callers then set visibility with setButtonMode, style the
 * button with setButton and attach a HintClickListener; without a listener, pressing the button
 * dismisses the dialog.
 */
package com.cydetro.prime.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cydetro.prime.R;

public class ImageHintDialog extends Dialog {
    //圖片樣式
    public enum Style {
        AGREE,//正確
        CANCEL,//警告
    }

    //圖片呈現模式(按鈕)
    public enum ButtonMode {
        NONE, // 無按鈕
        SINGLE, // 單鈕模式
    }

    public interface HintClickListener {
        void onLeftClick(); // 左鈕操作

        void onRightClick(); // 右鈕操作

        void onSingleClick(); // 單鈕操作
    }

    private final Context context;
    private final Style style;
    private double scale;
    private final View decorView;
    private CustomButton button = null;
    private ImageView imageView = null;
    private HintClickListener listener = null;

    /**
     * 按鈕觸發
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a listener set the dialog stays open and routing is by view id. The button
            // wired in initViews has the single-button id, so its presses reach onSingleClick.
            if (listener != null) {
                int id = v.getId();
                if (id == R.id.dialog_btn_left) {
                    listener.onLeftClick();
                } else if (id == R.id.dialog_btn_right) {
                    listener.onRightClick();
                } else if (id == R.id.dialog_btn_single) {
                    listener.onSingleClick();
                }
            } else {
                // 未設置監聽時直接關閉
                ImageHintDialog.this.dismiss();
            }
        }
    };

    /**
     * Construction.
     *
     * @param context
     * @param style
     * @param scale
     */
    public ImageHintDialog(Context context, Style style, double scale) {
        super(context);
        this.context = context;
        this.style = style;
        // scale is stored before setContentView runs, because that method reads it.
        this.scale = scale;

        // 無標題
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(false);
        switch (style) {
            case AGREE:
            case CANCEL:
                // Both styles share one layout; only the image chosen in initViews differs.
                setContentView(R.layout.dialog_image_hint);
                break;
            default:
                break;
        }

        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        initViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(context, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // The whole detached tree is scaled by the constructor's scale before it is attached.
        ViewScaler.scaleView(view, scale);
        super.setContentView(view);
    }

    /**
     * Initial the views.
     */
    private void initViews() {
        button = (CustomButton) findViewById(R.id.dialog_btn_single);
        imageView = (ImageView) findViewById(R.id.dialog_iv_image);

        button.setOnClickListener(clickListener);

        // After the image is chosen, it is scaled by scale, and the image view's layout params by
        // the reciprocal, for example 0.5 when scale is 2. This comes on top of the scaling the
        // whole tree already got in setContentView.
        switch (style) {
            case AGREE:
                imageView.setImageResource(R.drawable.chat_float_tick);
                break;
            case CANCEL:
                imageView.setImageResource(R.drawable.chat_float_icon_error);
                break;
            default:
                break;
        }

        //圖片縮放
        ViewScaler.scaleImage(imageView,scale );
        //imageView大小縮放
        ViewScaler.scaleLayoutParams(imageView.getLayoutParams(),(double) 1 / scale );
    }

    /**
     * Set the button mode.
     *
     * @param mode
     */
    public void setButtonMode(ButtonMode mode) {
        switch (mode) {
            case NONE:  //無按鈕
                button.setVisibility(View.GONE);
                break;
            case SINGLE: //單鈕呈現
                button.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setListener(HintClickListener listener) {
        this.listener = listener;
    }

    /**
     * content is a string resource id and text_color an ARGB color value; both are handed to
     * CustomButton.
     */
    public void setButton(int content, int text_color, int res_id) {
        button.setText(content);
        button.setTextColor(text_color);
        button.setBackgroundResource(res_id);
    }
}
