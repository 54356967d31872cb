/*
 * Runs the password-reset form, where an account name, a phone number and a country code feed a
 * DoRetrievePasswordRequest. InputWatcher instances keep phoneFilled, accountFilled and
 * countryValid current and call updateRetrieveButton, which makes the button clickable only while
 * all three hold. A click shows a progress dialog, and its show listener sends the request. The
 * request listener closes the progress and opens a one-button result dialog, storing the outcome
 * in dialogType for onConfirm. A touch on the account field focuses it, raises the keyboard and
 * scrolls the form to the bottom shortly after; confirming success or a network failure finishes
 * with RESULT_OK, and back paths finish with RESULT_CANCELED.
 */
package com.cydetro.prime.ui.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.receivers.NetworkConnectivityReceiver;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.util.CountryCodes;

import java.util.ArrayList;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.request.DoRetrievePasswordRequest;

public class RetrievePasswordActivity extends TopBarActivity{

    /**
     * Both values produce the same dialog, and only onConfirm acts differently on them.
     */
    private enum DialogType {
        SEND, ERROR
    }

    /**
     * Needed by the touch listener, which scrolls it to the bottom after the keyboard request.
     */
    private ScrollView scrollView = null;
    private RelativeLayout countryLayout = null;
    private TextView countryText = null;
    private EditText countryCodeInput = null;
    private EditText phoneInput = null;
    private EditText accountInput = null;
    private ImageView clearPhoneButton = null;
    private ImageView clearAccountButton = null;
    private CustomButton retrieveButton = null;

    /**
     * Set in showResultDialog and read in onConfirm, so it always matches the last result dialog
     * built.
     */
    private DialogType dialogType = DialogType.SEND;
    /**
     * Starts true, and later only the country-code watcher and onActivityResult change it.
     */
    private boolean countryValid = true;
    private boolean phoneFilled = false;
    private boolean accountFilled = false;
    /**
     * Set in onError for network-like failures, so confirming the ERROR dialog then finishes the
     * screen with the is_back_to_preload extra.
     */
    private boolean backToPreload = false;

    /**
     * Codes, plus sign included, for which the phone number is sent unchanged; for any other code
     * a zero is put in front.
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
        // Must come before initViews, because the watchers attached there call
        // updateRetrieveButton, which dereferences retrieveButton.
        initRetrieveButton();
        initViews();
        // Filled last, which works because the list is only read in showListener when a request
        // goes out.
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
                // Back finishes with RESULT_CANCELED, like the top-bar back button and
                // finishActivity.
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    //重置密码请求的回调
    private DoRetrievePasswordRequest.DoRetrievePasswordListener requestListener = new DoRetrievePasswordRequest.DoRetrievePasswordListener() {

        // Result 0 is treated as success (SEND), and any other code shows the server's message as
        // an ERROR; the progress dialog is dismissed before either dialog opens.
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
            // Messages from java.net. exceptions, or any error while offline, are swapped for the
            // generic network text and mark the screen to return to preload.
            if (error.startsWith("java.net.") || !NetworkConnectivityReceiver.isNetworkConnected(RetrievePasswordActivity.this)) {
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
                    // The chosen country returns in onActivityResult, and request code 0 is not
                    // checked there.
                    Intent intent = new Intent(RetrievePasswordActivity.this, CountrySelectActivity.class);
                    intent.putExtra("CountryList", CountryCodes.getCountryCodes());
                    startActivityForResult(intent, 0);
                    break;
                case R.id.retrievePassword_iv_clearAndCheck:
                    // Emptying the field triggers its watcher, which clears the icon, detaches
                    // this listener and re-disables retrieval.
                    phoneInput.setText("");
                    phoneInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case R.id.retrievePassword_iv_removeAccount:
                    // Same clearing path for the account field, which resets accountFilled through
                    // its watcher.
                    accountInput.setText("");
                    accountInput.requestFocus();
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm1.showSoftInput(accountInput, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case R.id.retrievePassword_btn_retrievePassword:
                    // Only reachable while all three flags hold, because updateRetrieveButton
                    // detaches this listener otherwise.
                    requestRetrieve();
                    break;
                case R.id.topbar_btn_back:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };
    @SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Acts only on ACTION_UP, so it runs once per tap rather than on each move event.
        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                if (view.getId() == R.id.retrievePassword_et_account) {
                    accountInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // SHOW_FORCED raises the keyboard even when the system would not show it on
                    // its own.
                    imm.showSoftInput(accountInput, InputMethodManager.SHOW_FORCED);
                } else {
                    phoneInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
                }

                // The scroll is posted to the main looper and runs 110 ms later, after this touch
                // event has been handled.
                Handler handler = new Handler(getMainLooper());
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {

                        // fullScroll(FOCUS_DOWN) can move focus to the bottom-most view, so the
                        // tapped field asks for focus again straight after.
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        if (view.getId() == R.id.retrievePassword_et_account) {
                            accountInput.requestFocus();
                        } else {
                            phoneInput.requestFocus();
                        }

                    }
                };
                handler.postDelayed(runnable, 110);
            }

            // Returning false leaves the event unconsumed, so the EditText still processes the tap
            // itself, such as placing the cursor.
            return false;
        }
    };

    private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {

        @Override
        public void onShow(DialogInterface dialog) {

            // Runs when the progress dialog appears, and phoneFilled guarantees non-empty text, so
            // charAt(0) has a character to read.
            String phoneNumber = phoneInput.getText().toString();

            // For example, a code outside prefixes turns "98765" into "098765", while a listed
            // code such as "+852" leaves it as typed.
            if (!isCountryCodeInList() && phoneNumber.charAt(0) != '0') {
                phoneNumber = "0".concat(phoneNumber);
            }

            DoRetrievePasswordRequest request = new DoRetrievePasswordRequest(requestListener);
            // Account and phone are sent as shown above, and the code loses its plus, so "+65"
            // goes as "65".
            request.setParameter(accountInput.getText().toString(), phoneNumber, countryCodeInput.getText().toString().substring(1));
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
            // SEND finishes with RESULT_OK and an empty intent, ERROR with backToPreload finishes
            // with the extra, and other errors only dismiss so the user can edit and retry.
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
            // The picker's extra has the form "name:code", split on the colon into display name
            // and digits.
            String[] country = data.getStringExtra("Country").split(":");
            if (country != null) {
                countryText.setText(country[0]);
                // Setting the code runs the country-code watcher right away, and the following
                // line then sets countryValid true regardless of the lookup result.
                countryCodeInput.setText("+" + country[1]);
                countryValid = true;
            }
        }
    }

    private void initTopBar() {

        setTitleRes(R.string.retrievePassword_title);

        setBackTextRes(R.string.topbar_btn_back);
        setBackClickListener(clickListener);

        setNextVisible(false);
    }

    private void initRetrieveButton() {
        retrieveButton = (CustomButton) findViewById(R.id.retrievePassword_btn_retrievePassword);
        retrieveButton.setEnabled(false);
    }

    private void initViews() {

        // The root scroll view is looked up only for the touch listener's delayed scroll.
        scrollView = (ScrollView) findViewById(R.id.retrievePassword_sv_root);
        countryLayout = (RelativeLayout) findViewById(R.id.retrievePassword_rl_chooseCountry);
        countryText = (TextView) findViewById(R.id.retrievePassword_tv_chooseCountry);

        countryCodeInput = (EditText) findViewById(R.id.retrievePassword_et_countryCode);
        phoneInput = (EditText) findViewById(R.id.retrievePassword_et_phoneNumber);
        accountInput = (EditText) findViewById(R.id.retrievePassword_et_account);

        clearPhoneButton = (ImageView) findViewById(R.id.retrievePassword_iv_clearAndCheck);
        clearAccountButton = (ImageView) findViewById(R.id.retrievePassword_iv_removeAccount);
        // Both clear icons start empty and appear only once their field has text.
        clearPhoneButton.setImageDrawable(null);
        clearAccountButton.setImageDrawable(null);

        // A separate InputWatcher per field, each keyed by the view id it receives.
        countryCodeInput.addTextChangedListener(new InputWatcher(countryCodeInput.getId()));
        countryCodeInput.setEnabled(true);

        phoneInput.addTextChangedListener(new InputWatcher(phoneInput.getId()));
        phoneInput.requestFocus();

        accountInput.addTextChangedListener(new InputWatcher(accountInput.getId()));
        // The touch listener is attached only to the account field.
        accountInput.setOnTouchListener(touchListener);

        countryLayout.setOnClickListener(clickListener);

    }

    private boolean isCountryCodeInList() {
        String code = countryCodeInput.getText().toString();
        // Compares the whole "+code" text, so "86" without a plus would not match; the watcher
        // adds the plus first.
        boolean ret = prefixes.contains(code);
        return ret;
    }

    private void updateRetrieveButton() {
        // All three flags are required, and the click listener is detached whenever the button is
        // disabled.
        if (phoneFilled && accountFilled && countryValid) {
            retrieveButton.setEnabled(true);
            retrieveButton.setOnClickListener(clickListener);
        } else {
            retrieveButton.setEnabled(false);
            retrieveButton.setOnClickListener(null);
        }
    }

    private void requestRetrieve() {
        // Sending waits for showListener, so the request starts only once the progress dialog is
        // visible.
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

                    // Writing "+" re-enters this watcher with a one-character text, which falls
                    // into the last branch and clears countryValid before the rest of this call
                    // runs.
                    if (countryCodeInput.getText().toString().length() == 0) {
                        countryCodeInput.setText("+");
                        countryCodeInput.setSelection(1);
                        countryText.setText(R.string.register_noCode);
                    } else if (countryCodeInput.getText().toString().length() > 1) {
                        // A leading plus is added to longer text, so "852" becomes "+852"; the
                        // nested call validates the new text and this call validates it again.
                        if (countryCodeInput.getText().toString().charAt(0) != '+') {
                            String temp = countryCodeInput.getText().toString();
                            countryCodeInput.setText("+".concat(temp));
                            countryCodeInput.setSelection(1);
                        }
                        // A code with no known country name clears countryValid and shows the
                        // no-country text.
                        if (CountryCodes.getCountryNameByCode(countryCodeInput.getText().toString()) == null) {
                            countryValid = false;
                            countryText.setText(R.string.register_noCountry);
                        } else {
                            countryText.setText(CountryCodes.getCountryNameByCode(countryCodeInput.getText().toString()));
                            // A known code turns countryValid back on.
                            countryValid = true;
                        }
                    } else {
                        // A lone "+" or a single digit without a plus lands here and is treated as
                        // having no code.
                        countryValid = false;
                        countryText.setText(R.string.register_noCode);
                    }
                    break;
                case R.id.retrievePassword_et_phoneNumber:
                    int len = phoneInput.getText().toString().length();

                    // Only emptiness is checked, so any non-empty number enables this flag.
                    if (len > 0) {
                        clearPhoneButton.setImageResource(R.drawable.system_input_box_close);
                        clearPhoneButton.setOnClickListener(clickListener);
                        phoneFilled = true;
                    } else {
                        clearPhoneButton.setImageDrawable(null);
                        clearPhoneButton.setOnClickListener(null);
                        phoneFilled = false;
                    }
                    break;
                case R.id.retrievePassword_et_account:
                    int len1 = accountInput.getText().toString().length();

                    // The account field uses the same rule as the phone, where any text at all
                    // sets accountFilled.
                    if (len1 > 0) {
                        clearAccountButton.setImageResource(R.drawable.system_input_box_close);
                        clearAccountButton.setOnClickListener(clickListener);
                        accountFilled = true;
                    } else {
                        clearAccountButton.setImageDrawable(null);
                        clearAccountButton.setOnClickListener(null);
                        accountFilled = false;
                    }
                    break;
            }

            // Called after every change so the button always reflects the current three flags.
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

        // Skips the dialog once the activity is finishing, such as after back was pressed during a
        // request.
        if (isFinishing()) {
            return;
        }

        dialogType = type;
        CommonDialog resultDialog = null;

        switch (type) {
            case SEND:
            case ERROR:
                // Both result kinds get the same single-button dialog, with the message as its
                // title text and dialogListener handling the confirm.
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
