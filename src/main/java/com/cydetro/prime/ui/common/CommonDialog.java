/*
 * Builds a non-cancelable, title-less dialog whose layout is chosen by a Style value and scaled by
 * a factor given to the constructor before the layout is attached. The constructor stores the
 * scale and inflates the layout through the overridden setContentView. It then makes the window
 * background transparent and looks up the title, message, hint and the three CustomButtons.
 * Callers then pick visible buttons with setButtonMode, fill in texts and button looks, and attach
 * a ClickListener. Presses on all three buttons go through one shared handler, which either
 * forwards to that listener or dismisses the dialog.
 */
package com.cydetro.prime.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydetro.prime.R;

public class CommonDialog extends Dialog {
    public enum Style {
        NORMAL, // 一般風格(左紅右白)
        SINGLE, // 單鈕風格(紅)
        RADIO, // 選擇風格
        CHECKBOX, // 多選風格
        VERSION_UPDATE, // 有一行小小提示字
    }

    /**
     * Read only by setButtonMode, which shows or hides the left/right pair and the single button
     * to match.
     */
    public enum ButtonMode {
        NONE, // 無按鈕
        SINGLE, // 單鈕模式
        OK_AND_CANCEL, // 雙鈕模式
    }

    public interface ClickListener {
        void onRightClick(); // 右鈕操作

        void onLeftClick(); // 返回按鈕操作

        void onSingleClick(); // 單鈕操作
    }

    private final Context context;
    private final Style style;
    private double scale;
    private final View decorView;
    private TextView title = null;
    private TextView message = null;
    private TextView hintHead = null;
    private CustomButton leftButton = null;
    private CustomButton rightButton = null;
    private CustomButton singleButton = null;
    /**
     * Null until setListener is called; while null, a press on any of the three buttons just
     * dismisses the dialog.
     */
    private ClickListener listener = null;

    /**
     * 按鈕觸發
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routing is by view id, so the buttons found in initViews must keep these three ids.
            // When a listener is set the dialog stays open, and the listener has to call dismiss
            // itself to close it.
            final int id = v.getId();
            if (id == R.id.dialog_btn_left) {
                if (listener != null)
                    listener.onLeftClick();
                else
                    CommonDialog.this.dismiss();
            } else if (id == R.id.dialog_btn_right) {
                if (listener != null)
                    listener.onRightClick();
                else
                    CommonDialog.this.dismiss();
            } else if (id == R.id.dialog_btn_single) {
                if (listener != null)
                    listener.onSingleClick();
                else
                    CommonDialog.this.dismiss();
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
    public CommonDialog(Context context, Style style, double scale) {
        super(context);
        this.context = context;
        this.style = style;
        // scale and context must be assigned before the switch below, because setContentView reads
        // scale and inflates with context.
        this.scale = scale;

        // 無標題
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title feature is requested before any content is set, which Android requires.
        // With cancelable false, neither the back key nor an outside tap closes the dialog.
        setCancelable(false);
        switch (style) {
            case NORMAL:
                setContentView(R.layout.common_dialog_normal);
                break;
            case SINGLE:
                setContentView(R.layout.common_dialog_single);
                break;
            case VERSION_UPDATE:
                setContentView(R.layout.common_dialog_version_update);
                break;
            default:
                break;
        }

        // The decor view background is cleared so only the inflated layout's own background is
        // drawn.
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        initViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates without a parent and passes the result to setContentView(View), so every layout
        // goes through the same scaling.
        setContentView(View.inflate(context, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // The detached view tree is scaled with the constructor's scale before it is attached to
        // the window.
        ViewScaler.scaleView(view, scale);
        super.setContentView(view);
    }

    /**
     * Initial the views.
     */
    private void initViews() {
        title = (TextView) findViewById(R.id.dialog_tv_title);
        leftButton = (CustomButton) findViewById(R.id.dialog_btn_left);
        rightButton = (CustomButton) findViewById(R.id.dialog_btn_right);
        singleButton = (CustomButton) findViewById(R.id.dialog_btn_single);

        // The chosen layout must contain all three buttons, because their click listeners are set
        // without a null check.
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        singleButton.setOnClickListener(clickListener);

        // message stays null for SINGLE, and hintHead is found only for VERSION_UPDATE. The
        // setters below skip null views, so calling them on other styles does nothing.
        switch (style) {
            case NORMAL:
                message = (TextView) findViewById(R.id.dialog_tv_message);
                break;
            case VERSION_UPDATE:
                hintHead = (TextView) findViewById(R.id.dialog_tv_hint_head);
                message = (TextView) findViewById(R.id.dialog_tv_message);
                break;
            default:
                break;
        }
    }

    @Override
    public void setTitle(int id) {
        // Unlike the message setters, the title setters have no null check, so the layout must
        // contain dialog_tv_title.
        title.setText(id);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setTitleSize(float size) {
        // The size is in raw pixels rather than sp, so it is not changed by density or font
        // settings.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setMessage(String message) {
        if (this.message != null) {
            this.message.setText(message);
        }
    }

    public void setMessage(SpannableString str) {
        if (this.message != null) {
            this.message.setText(str);
        }
    }

    public void setMessage(Spanned str) {
        if (this.message != null) {
            this.message.setText(str);
        }
    }

    /**
     * 設置小小字提示
     *
     * @param hint
     */
    public void setHintHead(String hint) {
        if (hintHead != null) {
            hintHead.setText(hint);
        }
    }

    /**
     * Set the button mode.
     *
     * @param mode
     */
    public void setButtonMode(ButtonMode mode) {
        // Hidden buttons use GONE, so they give up their space. No mode shows the single button
        // together with the left/right pair.
        switch (mode) {
            case NONE:
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.GONE);
                break;
            case SINGLE:
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                break;
            case OK_AND_CANCEL:
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                singleButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * setTextSrc replaces the button's text with an image, and the text setters discard any image,
     * so whichever call comes later wins.
     */
    public void setLeftButtonImage(int img_id, int res_id) {
        leftButton.setTextSrc(img_id);
        leftButton.setBackgroundResource(res_id);
    }

    /**
     * text_color is an ARGB color value handed straight to the button's paint, not a resource id,
     * while res_id is a background drawable resource.
     */
    public void setLeftButton(String content, int text_color, int res_id) {
        leftButton.setText(content);
        leftButton.setTextColor(text_color);
        leftButton.setBackgroundResource(res_id);
    }

    public void setRightButtonImage(int img_id, int res_id) {
        rightButton.setTextSrc(img_id);
        rightButton.setBackgroundResource(res_id);
    }

    public void setRightButton(String content, int text_color, int res_id) {
        rightButton.setText(content);
        rightButton.setTextColor(text_color);
        rightButton.setBackgroundResource(res_id);
    }

    public void setSingleButtonImage(int img_id, int res_id) {
        singleButton.setTextSrc(img_id);
        singleButton.setBackgroundResource(res_id);
    }

    public void setSingleButton(String content, int text_color, int res_id) {
        singleButton.setText(content);
        singleButton.setTextColor(text_color);
        singleButton.setBackgroundResource(res_id);
    }

    /**
     * 包含所有按鍵操作，請直接覆寫
     * The single and right buttons confirm, the left button cancels. onClose, onDismiss and
     * onNeutral are not called by any button.
     */
    public static abstract class OnConfirmListener implements ClickListener {
        /**
         * Every hook is empty, so a subclass overrides only the ones it needs.
         */
        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onClose() {
        }

        public void onDismiss() {
        }

        public void onNeutral() {
        }

        /**
         * Single and right both default to onConfirm; override onSingleButtonClick or
         * onRightButtonClick to tell them apart.
         */
        public void onSingleButtonClick() {
            onConfirm();
        }

        public void onLeftButtonClick() {
            onCancel();
        }

        public void onRightButtonClick() {
            onConfirm();
        }

        /**
         * The ClickListener callbacks delegate to the ...ButtonClick methods, adding one
         * overridable layer between the dialog and the confirm/cancel hooks.
         */
        @Override
        public void onSingleClick() {
            onSingleButtonClick();
        }

        @Override
        public void onLeftClick() {
            onLeftButtonClick();
        }

        @Override
        public void onRightClick() {
            onRightButtonClick();
        }
    }

    /**
     * Concrete and empty, so it can be created directly. An instance with nothing overridden
     * receives each click and does nothing, which leaves the dialog open.
     */
    public static class ClickListenerAdapter extends OnConfirmListener {
    }

}
