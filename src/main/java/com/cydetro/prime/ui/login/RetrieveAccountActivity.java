/*
 * Runs a form that takes a phone number and a country code and sends an account-retrieval request
 * with them. Two InputWatcher instances keep countryValid and phoneValid current and call
 * updateRetrieveButton, which makes the button clickable only while both hold. A click shows a
 * progress dialog, and that dialog's show listener builds and sends DoRetrieveAccountRequest. The
 * request listener closes the progress and opens a one-button result dialog, recording the outcome
 * in dialogType. Confirming that dialog finishes with RESULT_OK after success, or with an
 * is_back_to_preload extra after a network failure, while each back path finishes with
 * RESULT_CANCELED.
 */
package com.cydetro.prime.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.receivers.NetworkConnectivityReceiver;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.util.CountryCodes;

import java.util.ArrayList;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.request.DoRetrieveAccountRequest;

public class RetrieveAccountActivity extends TopBarActivity {

    /**
     * Both values build the same dialog, and only onConfirm treats them differently.
     */
    private enum DialogType {
        SEND, ERROR
    }

    private RelativeLayout countryLayout = null;
    private TextView countryText = null;
    private EditText countryCodeInput = null;
    private EditText phoneInput = null;
    private ImageView clearButton = null;
    private RelativeLayout accountBackground = null;
    private CustomButton retrieveButton = null;
    private TextView hintText = null;

    /**
     * Written by showResultDialog and read by onConfirm, so it holds the kind of the most recent
     * result dialog.
     */
    private DialogType dialogType = DialogType.SEND;
    /**
     * Starts true, and afterwards the country-code watcher and onActivityResult set it.
     */
    private boolean countryValid = true;
    private boolean phoneValid = false;
    /**
     * Set only in onError when the failure looks network-related, and it makes confirming an ERROR
     * dialog finish the screen instead of only closing the dialog.
     */
    private boolean backToPreload = false;
    /**
     * Codes, with their leading plus, for which the phone number is sent as typed; for any other
     * code showListener adds a leading zero.
     */
    private ArrayList<String> prefixes = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_retrieve_password;
    }

    @Override
    protected void initData() {
    	RemoteLogger.debug("component RetrievePasswordActivity", "RetrievePasswordActivity.onCreate ...");

        initTopBar();
        // The button is looked up before initViews attaches the watchers, because each watcher
        // callback ends in updateRetrieveButton, which uses it.
        initRetrieveButton();
        initViews();
        // The list is filled after the views are set up, which is enough because only
        // isCountryCodeInList reads it, at send time.
        prefixes.add("+65");
        prefixes.add("+86");
        prefixes.add("+853");
        prefixes.add("+852");
    }

    @Override
    protected void finishActivity() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                // The back key finishes with RESULT_CANCELED, the same as the top-bar back button
                // and finishActivity.
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    //找回账号请求的回调
    private DoRetrieveAccountRequest.DoRetrieveAccountListener requestListener = new DoRetrieveAccountRequest.DoRetrieveAccountListener() {

        // A result of 0 counts as success (SEND), and any other value shows the server message as
        // an ERROR dialog; in both cases the progress dialog is closed first.
        @Override
        public void onResult(int result, String message) {
            dismissProgress();
            if (result == 0) {
                showResultDialog(message, null, DialogType.SEND);
            } else {
                showResultDialog(message, null, DialogType.ERROR);
            }
        }

        @Override
        public void onError(String error) {
            // Error text that starts with the java.net. package name, or a lost connection, is
            // replaced with the generic network message and flags the return to preload.
            if (error.startsWith("java.net.") || !NetworkConnectivityReceiver.isNetworkConnected(RetrieveAccountActivity.this)) {
                error = getString(R.string.network_unavailiable);
                backToPreload = true;
            }
            dismissProgress();
            showResultDialog(error, null, DialogType.ERROR);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.retrievePassword_rl_chooseCountry:
                    // Opens the country picker with the full code list, and the choice comes back
                    // through onActivityResult under request code 0.
                    Intent intent = new Intent(RetrieveAccountActivity.this, CountrySelectActivity.class);
                    intent.putExtra("CountryList", CountryCodes.getCountryCodes());
                    startActivityForResult(intent, 0);
                    break;
                case R.id.retrievePassword_iv_clearAndCheck:
                    // Clearing the text fires the phone watcher, which hides this button and
                    // disables retrieval again.
                    phoneInput.setText("");
                    phoneInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case R.id.retrievePassword_btn_retrievePassword:
                    // Reached only while both flags hold, since updateRetrieveButton removes this
                    // listener otherwise.
                    requestRetrieve();
                    break;
                case R.id.topbar_btn_back:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {

        @Override
        public void onShow(DialogInterface dialog) {

            // Runs once the progress dialog is on screen, and the phone text is non-empty here
            // because the button can only be clicked while phoneValid is true.
            String phoneNumber = phoneInput.getText().toString();

            // For example, with "+86" the number goes as typed; with a code outside prefixes,
            // "12345" becomes "012345" and "012345" stays unchanged.
            if (!isCountryCodeInList() && phoneNumber.charAt(0) != '0') {
                phoneNumber = "0".concat(phoneNumber);
            }

            DoRetrieveAccountRequest request = new DoRetrieveAccountRequest(requestListener);
            // substring(1) drops the leading plus, so "+86" is sent as "86".
            request.setParameter(phoneNumber, countryCodeInput.getText().toString().substring(1));
            request.send();
        }
    };

    private CommonDialog.ClickListenerAdapter dialogListener = new CommonDialog.ClickListenerAdapter() {

        @Override
        public void onNeutral() {
            dismissDialog();
        }

        @Override
        public void onCancel() {
            dismissDialog();
        }

        @Override
        public void onConfirm() {
            dismissDialog();
            // Success finishes with RESULT_OK and an empty intent, an ERROR with backToPreload
            // finishes with the extra, and any other ERROR only closes the dialog so the form can
            // be tried again.
            if (dialogType == DialogType.SEND) {
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            } else if (backToPreload) {
                Intent data = new Intent();
                data.putExtra("is_back_to_preload", true);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The picker returns "name:code", so "Name:86" shows Name and puts "+86" in the code
            // field.
            String[] country = data.getStringExtra("Country").split(":");
            if (country != null) {
                countryText.setText(country[0]);
                // setText runs the country-code watcher at once, and the next line then forces
                // countryValid true for the picked code whatever the lookup found.
                countryCodeInput.setText("+" + country[1]);
                countryValid = true;
            }
        }
    }

    private void initTopBar() {

        setTitleRes(R.string.retrieveAccount_title);

        setBackTextRes(R.string.topbar_btn_back);
        setBackClickListener(clickListener);

        setNextVisible(false);
    }

    private void initRetrieveButton() {
        retrieveButton = (CustomButton) findViewById(R.id.retrievePassword_btn_retrievePassword);
        retrieveButton.setEnabled(false);
    }

    private void initViews() {

        countryLayout = (RelativeLayout) findViewById(R.id.retrievePassword_rl_chooseCountry);
        countryText = (TextView) findViewById(R.id.retrievePassword_tv_chooseCountry);

        countryCodeInput = (EditText) findViewById(R.id.retrievePassword_et_countryCode);
        phoneInput = (EditText) findViewById(R.id.retrievePassword_et_phoneNumber);
        accountBackground = (RelativeLayout) findViewById(R.id.retrievePassword_rl_accountBackground);
        hintText = (TextView) findViewById(R.id.retrievePassword_tv_hint);

        clearButton = (ImageView) findViewById(R.id.retrievePassword_iv_clearAndCheck);
        // Hidden until the phone field has text, when the watcher sets the close icon and its
        // click listener.
        clearButton.setImageDrawable(null);

        // One InputWatcher class serves both fields and tells them apart by the view id passed in.
        countryCodeInput.addTextChangedListener(new RetrieveAccountActivity.InputWatcher(countryCodeInput.getId()));
        countryCodeInput.setEnabled(true);

        phoneInput.addTextChangedListener(new RetrieveAccountActivity.InputWatcher(phoneInput.getId()));
        phoneInput.requestFocus();

        countryLayout.setOnClickListener(clickListener);

        // This screen uses the same layout as RetrievePasswordActivity and hides the account row.
        accountBackground.setVisibility(View.GONE);
        hintText.setText(R.string.retrieveAccount_hint);
    }

    private boolean isCountryCodeInList() {
        String code = countryCodeInput.getText().toString();
        // An exact string match, so the code must include the plus, which the watcher adds.
        boolean ret = prefixes.contains(code);
        return ret;
    }

    /**
     * Enabling the button and attaching its listener together means a disabled button cannot start
     * a request.
     */
    private void updateRetrieveButton() {
        if (phoneValid && countryValid) {
            retrieveButton.setEnabled(true);
            retrieveButton.setOnClickListener(clickListener);
        } else {
            retrieveButton.setEnabled(false);
            retrieveButton.setOnClickListener(null);
        }
    }

    private void requestRetrieve() {
        // The request itself is sent from showListener, so it starts only after the progress
        // dialog is shown.
        showProgressDialog(getString(R.string.progress_message_connecting), showListener);
    }

    private class InputWatcher implements TextWatcher {

        private int watchedViewId = 0;

        public InputWatcher(int id) {
            this.watchedViewId = id;
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (watchedViewId) {
                case R.id.retrievePassword_et_countryCode:

                    // Setting "+" fires this watcher again with length 1, which takes the last
                    // branch and sets countryValid false before this call goes on.
                    if (countryCodeInput.getText().toString().length() == 0) {
                        countryCodeInput.setText("+");
                        countryCodeInput.setSelection(1);
                        countryText.setText(R.string.register_noCode);
                    } else if (countryCodeInput.getText().toString().length() > 1) {
                        // Digits typed without a plus, such as "86", become "+86"; the nested
                        // watcher call checks "+86", and this call then looks it up again.
                        if (countryCodeInput.getText().toString().charAt(0) != '+') {
                            String temp = countryCodeInput.getText().toString();
                            countryCodeInput.setText("+".concat(temp));
                            countryCodeInput.setSelection(1);
                        }
                        // The lookup uses the full "+code" text, and a miss marks the country
                        // invalid, which disables retrieval.
                        if (CountryCodes.getCountryNameByCode(countryCodeInput.getText().toString()) == null) {
                            countryValid = false;
                            countryText.setText(R.string.register_noCountry);
                        } else {
                            countryText.setText(CountryCodes.getCountryNameByCode(countryCodeInput.getText().toString()));
                            // A known code turns countryValid back on.
                            countryValid = true;
                        }
                    } else {
                        // Reached for a single character, either a lone "+" or one digit with no
                        // plus added, and both count as no code.
                        countryValid = false;
                        countryText.setText(R.string.register_noCode);
                    }
                    break;
                case R.id.retrievePassword_et_phoneNumber:
                    int len = phoneInput.getText().toString().length();

                    // Any non-empty text counts as valid, since no format or length check is made.
                    if (len > 0) {
                        clearButton.setImageResource(R.drawable.system_input_box_close);
                        clearButton.setOnClickListener(clickListener);
                        phoneValid = true;
                    } else {
                        clearButton.setImageDrawable(null);
                        clearButton.setOnClickListener(null);
                        phoneValid = false;
                    }
                    break;
            }

            // Runs after each change to either field, so the button follows both flags.
            updateRetrieveButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    public void showResultDialog(String message, String title, DialogType type) {

        // No dialog is built once the activity is finishing, for example when back was pressed
        // while the request was pending.
        if (isFinishing()) {
            return;
        }

        dialogType = type;
        CommonDialog resultDialog = null;

        switch (type) {
            case SEND:
            case ERROR:
                // SEND and ERROR share one single-button dialog that shows the message as its
                // title.
                resultDialog = createDialog(this, CommonDialog.Style.SINGLE);
                resultDialog.setTitleText(message);
                resultDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                resultDialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
                        R.drawable.common_selector_btn_black);
                resultDialog.setListener(dialogListener);
                break;
            default:
                break;
        }

        if (resultDialog != null) {
            resultDialog.show();
        }
    }
}
