/*
 * Runs as a dialog-styled Activity that collects either an identity number plus a phone number
 * (mode 0) or an SMS verification code (any other mode) and returns it through setResult. onCreate
 * reads mode from the launching intent before initViews, which adapts the layout to the mode,
 * fills in an optional verification_code extra and starts the resend countdown on the activity's
 * Handler. A TextWatcher shows or hides the clear icons and, in mode 0, enables the confirm button
 * only when both fields hold exactly four characters. Confirm, cancel, resend and the back key
 * each put an onButtonClick code into the result intent and finish the activity.
 */
package com.cydetro.prime.ui.bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.TranslucentUtil;

/**
 * 輸入身分證字號與手機號碼，或輸入簡訊驗證碼的Dialog。<br>
 * 確定按鈕回傳 {@link Activity#RESULT_OK} 與輸入的內容；<br>
 * 取消、重發簡訊按鈕與返回鍵回傳 {@link Activity#RESULT_CANCELED}，<br>
 * 並以 onButtonClick 區分被點擊的按鈕。
 * 
 */
public class TransferInputDialog extends Activity {
    /**此Dialog的Parent，即全螢幕遮罩的整個layout*/
    private RelativeLayout rootLayout = null;
    /**全螢幕遮罩中間，有圓角、背景色的layout*/
    private LinearLayout dialogLayout = null;
    /**標題*/
    private TextView titleView = null;
    /**身分證字號的layout*/
    private LinearLayout identityLayout = null;
    /**輸入手機號碼的提示文字*/
    private TextView phoneTitleView = null;
    /**輸入下排的編輯框*/
    private EditText phoneEdit = null;
    /**輸入上排的編輯框*/
    private EditText identityEdit = null;
    /**清除手機號碼的按鈕*/
    private ImageView clearPhoneIcon = null;
    /**清除身分證字號的按鈕*/
    private ImageView clearIdentityIcon = null;
    /**取消按鈕*/
    private CustomButton leftButton = null;
    /**確定按鈕*/
    private CustomButton rightButton = null;
    /**重發簡訊按鈕(輸入簡訊驗證碼時使用)*/
    private CustomButton resendButton = null;
    /**重發簡訊計時秒數*/
    private int countdownSeconds = 60;
    /**
     * The Handler is created along with the activity on the main thread, so countdownRunnable runs
     * on the UI thread and may update resendButton directly.
     */
    private Handler handler = new Handler();
    /**區分目前是手機或者是身分證驗證，0=手機與身分證驗證，非0=簡訊驗證*/
    private int mode = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 only, a translucent window is made non-translucent before super.onCreate. The
        // logged message ties this to a crash when switching orientation in full screen.
        if ((Build.VERSION.SDK_INT == 26) && TranslucentUtil.isTranslucent(this))
        {
            TranslucentUtil.clearTranslucent(this);
            RemoteLogger.debug("api 26 全屏橫豎切換 crash");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_transfer_input);
        // mode must be read before initViews, which branches on it. A missing extra defaults to 0,
        // the identity-and-phone form.
        mode = getIntent().getIntExtra("mode", 0);
        initViews();

        // ALWAYS_VISIBLE asks the system to show the soft keyboard whenever this window gains
        // focus, so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(View.inflate(this, layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        // Every inflated tree is scaled by the app-wide layout scale before it is attached.
        ViewScaler.scaleView(view, AppSetup.getLayoutScale());
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewScaler.scaleView(view, AppSetup.getLayoutScale());
        // When explicit LayoutParams are supplied, they are scaled by the same factor as the view,
        // so the two stay in proportion.
        ViewScaler.scaleLayoutParams(params, AppSetup.getLayoutScale());
        super.setContentView(view, params);
    }

    /**
     * 設置dialog的layout或view
     */
    private void initViews() {
        rootLayout = (RelativeLayout)findViewById(R.id.dialog_rl_layout);
        // The backdrop and the dialog box have ids that match no button, so taps on them fall to
        // the listener's last branch and hide the keyboard.
        rootLayout.setOnClickListener(clickListener);
        dialogLayout = (LinearLayout)findViewById(R.id.dialog_ll_dialog);
        dialogLayout.setOnClickListener(clickListener);
        titleView = (TextView)findViewById(R.id.dialog_tv_title);
        leftButton = (CustomButton)findViewById(R.id.dialog_btn_left);
        leftButton.setOnClickListener(clickListener);
        rightButton = (CustomButton)findViewById(R.id.dialog_btn_right);
        rightButton.setOnClickListener(clickListener);
        resendButton = (CustomButton)findViewById(R.id.dialog_btn_reSend);
        resendButton.setOnClickListener(clickListener);
        phoneEdit = (EditText)findViewById(R.id.dialog_et_inputPhone);
        phoneEdit.addTextChangedListener(inputWatcher);
        identityEdit = (EditText)findViewById(R.id.dialog_et_inputIdentity);
        identityEdit.addTextChangedListener(inputWatcher);
        phoneTitleView = (TextView)findViewById(R.id.dialog_tv_phoneTitle);
        clearIdentityIcon = (ImageView)findViewById(R.id.dialog_iv_clearIdentity);
        clearIdentityIcon.setOnClickListener(clickListener);
        clearPhoneIcon = (ImageView)findViewById(R.id.dialog_iv_clearPhone);
        clearPhoneIcon.setOnClickListener(clickListener);
        identityLayout = (LinearLayout)findViewById(R.id.dialog_ll_identityLayout);
        // In SMS mode the identity row is hidden, the lower field becomes the code field with an
        // 8-character limit, and the resend button is shown. The confirm button is not disabled in
        // this mode.
        if (mode != 0) {
            titleView.setText(R.string.transferCenter_titlePhoneSend);
            identityLayout.setVisibility(View.GONE);
            phoneTitleView.setText(R.string.transferCenter_smsTitle);
            InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(8) };
            phoneEdit.setFilters(filters);
            phoneEdit.setHint(R.string.transferCenter_inputHint);
            resendButton.setVisibility(View.VISIBLE);
        }
        else {
            if (mode == 0) {
                // In mode 0, confirm starts disabled, and inputWatcher enables it once both fields
                // hold four characters.
                rightButton.setEnabled(false);
            }
        }
        
        // Prefilling a code calls setText, which fires inputWatcher, so the clear icon appears
        // straight away.
        String verificationCode = getIntent().getStringExtra("verification_code");
        if (verificationCode != null && verificationCode.length() > 0) {
            phoneEdit.setText(verificationCode);
        }
        // The countdown starts in every mode, whether or not the resend button is shown.
        handler.post(countdownRunnable);
    }
    
    @Override
    protected void onDestroy() {
        // Pending ticks are removed so the runnable does not post again or update views after the
        // activity is destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    /**
     * 按鈕事件監聽
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.dialog_btn_left) {
                // 點擊取消按鈕
                Intent intent = new Intent();
                // Code 0 marks cancel; the back key returns this same code.
                intent.putExtra("onButtonClick", 0);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
            else if (id == R.id.dialog_btn_right) {
                // 點擊確定按鈕
                Intent intent = new Intent();
                // Code 1 marks confirm. Mode 0 returns identity_number and phone_number, and any
                // other mode returns verification_code read from the same lower field.
                intent.putExtra("onButtonClick", 1);
                if (mode == 0) {
                    intent.putExtra("identity_number", identityEdit.getText().toString());
                    intent.putExtra("phone_number", phoneEdit.getText().toString());
                }
                else {
                    intent.putExtra("verification_code", phoneEdit.getText().toString());
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            else if (id == R.id.dialog_btn_reSend) {
                // 點擊重發簡訊按鈕
                Intent intent = new Intent();
                // Resend also reports RESULT_CANCELED, so the caller must read onButtonClick, 2
                // here, to tell it apart from a cancel.
                intent.putExtra("onButtonClick", 2);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
            else if (id == R.id.dialog_iv_clearIdentity) {
                // 點擊清除身分證字號按鈕
                identityEdit.setText("");
            }
            else if (id == R.id.dialog_iv_clearPhone) {
                // 點擊清除電話號碼按鈕
                phoneEdit.setText("");
            }
            else {
                // 點擊其他位置時關閉鍵盤
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
                // phoneEdit's window token is used for both fields, since they share one window,
                // so this hides the keyboard whichever field has focus.
                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
            }
        }
    };
    
    /**
     * 電話與身分證字號的輸入監聽
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // One watcher serves both fields, so each change recomputes both clear icons, not just
            // the icon of the edited field.
            if (identityEdit.getText().toString().length() > 0) {
                clearIdentityIcon.setVisibility(View.VISIBLE);
            }
            else {
                clearIdentityIcon.setVisibility(View.GONE);
            }
            if (phoneEdit.getText().toString().length() > 0) {
                clearPhoneIcon.setVisibility(View.VISIBLE);
            }
            else {
                clearPhoneIcon.setVisibility(View.GONE);
            }
            if (mode == 0) {
                // 身分證有四碼且電話有四碼，才能點按鈕
                if (identityEdit.getText().toString().length() == 4 && phoneEdit.getText().toString().length() == 4) {
                    rightButton.setEnabled(true);
                }
                else {
                    rightButton.setEnabled(false);
                }
            }
        }
    };

    /**
     *重發簡訊計時runnable
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing pending callbacks first keeps at most one tick queued, even if the runnable
            // is posted again from elsewhere.
            handler.removeCallbacks(countdownRunnable);
            // Tracing from 60: each run shows the current value and decrements it, so the button
            // shows 60 down to 1. About 60 seconds after the start, the run that sees 0 restores
            // the send image, makes the button clickable and resets the count to 60. It does not
            // reschedule itself, so the countdown stays idle until posted again.
            if (countdownSeconds == 0) {
                resendButton.setTextSrc(R.drawable.system_common_btn_07word_send);
                resendButton.setClickable(true);
                countdownSeconds = 60;
            }
            else {
                resendButton.setText(getString(R.string.sms_countdown, countdownSeconds));
                resendButton.setClickable(false);
                countdownSeconds--;
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };
    
    /**
     * 監聽輸入點卡轉點的手機號碼Dialog中，
     * 按下手機或者背景返回鍵，
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports the same result as the cancel button, code 0 with RESULT_CANCELED,
        // and finishes the activity. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("onButtonClick", 0);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
