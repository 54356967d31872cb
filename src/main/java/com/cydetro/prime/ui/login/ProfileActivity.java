/*
 * Drives an Android registration form: six inputs for account, password, password confirmation,
 * nickname, real name and ID or passport, plus a terms checkbox, with a top-bar "next" button that
 * stays disabled until every field passes its check and the box is ticked. A single TextWatcher
 * re-checks every field on each edit, sets per-field hint text and validity flags, then calls
 * updateSubmitButton. Pressing next sends DoRegisterRequest; on success the listener logs in and
 * checks the server through GDSDK, stores the cache code and account, and starts
 * InitializeActivity for a result. onActivityResult then either asks for a member login gift list
 * (which may route to ReelGameActivity) or opens MainActivity, and on failure logs out and shows
 * an error dialog. Dialogs record their DialogType in a field so the shared confirm listener knows
 * whether to leave the page or clear the form.
 */
package com.cydetro.prime.ui.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerLoginClickListener;
import com.gd.sdk.util.GDToast;
import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.receivers.NetworkConnectivityReceiver;
import com.cydetro.prime.ui.InitializeActivity;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.PreloadActivity;
import com.cydetro.prime.ui.activity.ReelGameActivity;
import com.cydetro.prime.ui.bank.WebViewActivity;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.util.BitFlagUtil;
import com.cydetro.prime.util.RuleUrlProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.UiUtils;
import sgt.utils.website.api.GiftListApi;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.DoRegisterRequest;
import sgt.utils.website.request.GetMemberLoginEventGiftListRequest;
import sgt.utils.website.request.GetRandomNicknameRequest;

public class ProfileActivity extends TopBarActivity {
    /**
     * Request code used to start InitializeActivity and to pick its reply out of onActivityResult.
     */
    private final int initializeRequestCode = 999;

    private EditText accountInput = null;
    private EditText passwordInput = null;
    private EditText checkPasswordInput = null;
    private EditText nicknameInput = null;
    private EditText realNameInput = null;
    private EditText idPassportInput = null;

    private ImageView clearAccountButton = null;
    private ImageView clearPasswordButton = null;
    private ImageView clearCheckPasswordButton = null;
    private ImageView clearRealNameButton = null;
    private ImageView clearIdPassportButton = null;

    private TextView accountHintView = null;
    private TextView passwordHintView = null;
    private TextView checkPasswordHintView = null;
    private TextView nicknameHintView = null;
    private TextView realNameHintView = null;
    private TextView idPassportHintView = null;

    private ImageView userProvisionCheckbox = null;
    private TextView userProvisionText = null;
    private TextView gameRuleText = null;
    private TextView personalInformationText = null;
    private TextView privacyPolicyText = null;
    private TextView passwordRuleText = null;
    private CustomButton resetButton = null;
    private CustomButton resetNicknameButton = null;

    /**
     * Type of the most recent dialog opened by showDialog; confirmListener reads it to decide what
     * each button does.
     */
    private DialogType dialogType = DialogType.EXIT;
    /**
     * Replaced in initData by the "phone_number" extra, which may be null; containsSubstring
     * treats null the same as empty.
     */
    private String phoneNumber = "";
    /**
     * Each *Valid flag is written by the text watcher, or by the checkbox click for
     * userProvisionChecked, and all of them must be true before updateSubmitButton enables next.
     */
    private boolean accountValid = false;
    private boolean passwordValid = false;
    private boolean nicknameValid = false;
    private boolean checkPasswordValid = false;
    private boolean realNameValid = false;
    private boolean idPassportValid = false;
    /**
     * Each *Touched flag turns true once its field has held text and never resets, so the "can not
     * be empty" hint appears only after a field is emptied again, not on first display.
     */
    private boolean passwordTouched = false;
    private boolean checkPasswordTouched = false;
    private boolean accountTouched = false;
    private boolean realNameTouched = false;
    private boolean idPassportTouched = false;

    /**
     * Toggled by the checkbox click; false on start, so next stays disabled until the box is
     * ticked.
     */
    private boolean userProvisionChecked = false;
    /**
     * Read from the "device_UUID" extra and passed unchanged into the register request.
     */
    private String deviceUuid = null;

    /**
     * Reads the intent extras, sets up the top bar with next disabled, binds the views, then asks
     * for a random nickname behind a progress dialog that nicknameResponseListener dismisses on
     * either outcome.
     */
    @Override
    protected void initData() {
        phoneNumber = getIntent().getStringExtra("phone_number");
        deviceUuid = getIntent().getStringExtra("device_UUID");

        initTopBar();
        bindViews();

        showProgress(getString(R.string.progress_message_connecting));
        new GetRandomNicknameRequest(nicknameResponseListener).send();
    }

    /**
     * Leaving this page through the base class goes back to PreloadActivity rather than to
     * whatever screen opened it.
     */
    @Override
    protected void finishActivity() {
        startActivity(new Intent(ProfileActivity.this, PreloadActivity.class));
        finish();
    }
    private void initTopBar() {
        setTitleRes(R.string.profile_title);
        setBackTextRes(R.string.topbar_btn_back);
        setBackClickListener(clickListener);
        setNextIcon(R.drawable.common_selector_top_btn_yellow_store);
        // Next starts disabled with no click listener; only updateSubmitButton turns it on.
        setNextEnabled(false);
    }

    /**
     * Every input shares the one textWatcher and every clickable view shares clickListener, which
     * tells them apart by view id.
     */
    private void bindViews() {
        passwordInput = (EditText) findViewById(R.id.profile_et_password);
        passwordInput.addTextChangedListener(textWatcher);

        checkPasswordInput = (EditText) findViewById(R.id.profile_et_checkPassword);
        checkPasswordInput.addTextChangedListener(textWatcher);

        accountInput = (EditText) findViewById(R.id.profile_et_account);
        accountInput.addTextChangedListener(textWatcher);

        nicknameInput = (EditText) findViewById(R.id.profile_et_nickname);
        nicknameInput.addTextChangedListener(textWatcher);

        realNameInput = (EditText) findViewById(R.id.profile_et_realName);
        realNameInput.addTextChangedListener(textWatcher);

        idPassportInput = (EditText) findViewById(R.id.profile_et_idPassport);
        idPassportInput.addTextChangedListener(textWatcher);

        clearPasswordButton = (ImageView) findViewById(R.id.profile_iv_password);
        // Clear buttons start hidden; the watcher shows them and attaches clickListener only while
        // their field has text.
        clearPasswordButton.setVisibility(View.INVISIBLE);

        clearCheckPasswordButton = (ImageView) findViewById(R.id.profile_iv_checkPassword);
        clearCheckPasswordButton.setVisibility(View.INVISIBLE);

        clearAccountButton = (ImageView) findViewById(R.id.profile_iv_account);
        clearAccountButton.setVisibility(View.INVISIBLE);

        clearRealNameButton = (ImageView) findViewById(R.id.profile_iv_realName);
        clearRealNameButton.setVisibility(View.INVISIBLE);

        clearIdPassportButton = (ImageView) findViewById(R.id.profile_iv_idPassport);
        clearIdPassportButton.setVisibility(View.INVISIBLE);

        accountHintView = (TextView) findViewById(R.id.profile_tv_accountHint);
        // Hints start blank so no error shows before the user types.
        accountHintView.setText("");

        passwordHintView = (TextView) findViewById(R.id.profile_tv_passwordHint);
        passwordHintView.setText("");

        checkPasswordHintView = (TextView) findViewById(R.id.profile_tv_checkPasswordHint);
        checkPasswordHintView.setText("");

        nicknameHintView = (TextView) findViewById(R.id.profile_tv_nicknameHint);
        nicknameHintView.setText("");

        realNameHintView = (TextView) findViewById(R.id.profile_tv_realNameHint);
        realNameHintView.setText("");

        idPassportHintView = (TextView) findViewById(R.id.profile_tv_idPassportHint);
        idPassportHintView.setText("");

        userProvisionCheckbox = (ImageView) findViewById(R.id.profile_iv_checkUserProvision);
        userProvisionCheckbox.setOnClickListener(clickListener);

        userProvisionText = (TextView) findViewById(R.id.profile_tv_checkUserProvision);
        userProvisionText.setOnClickListener(clickListener);

        passwordRuleText = (TextView) findViewById(R.id.profile_tv_PasswordRule);
        passwordRuleText.setOnClickListener(clickListener);

        resetButton = (CustomButton) findViewById(R.id.profile_btn_reset);
        resetButton.setOnClickListener(clickListener);

        gameRuleText = (TextView) findViewById(R.id.profile_tv_game_rule);
        gameRuleText.setOnClickListener(clickListener);

        personalInformationText = (TextView) findViewById(R.id.profile_tv_personal_information);
        personalInformationText.setOnClickListener(clickListener);

        privacyPolicyText = (TextView) findViewById(R.id.profile_tv_privacy_policy);
        privacyPolicyText.setOnClickListener(clickListener);

        resetNicknameButton = (CustomButton) findViewById(R.id.profile_btn_resetNickname);
        resetNicknameButton.setOnClickListener(clickListener);
    }

    /**
     * Back key opens the exit confirmation and returns false without calling super, so the
     * activity is not closed directly; all other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent aEvent) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showDialog(getString(R.string.dialog_message_exitRegister), null, DialogType.EXIT);
                break;
            default:
                result = super.onKeyDown(keyCode, aEvent);
                break;
        }
        return result;
    }

    /**
     * The early return when isSessionInvalid reports true skips all result handling below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isSessionInvalid()) {
            return;
        }

        switch (requestCode) {
            default:
                // Any request code other than initializeRequestCode is handed to a Facebook
                // CallbackManager.
                CallbackManager callbackManager = CallbackManager.Factory.create();
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
            case initializeRequestCode:
                // Handles the reply from InitializeActivity, started after a successful
                // registration and login.
                dismissProgress();
                if (resultCode == RESULT_OK) {
                    long memberLoginEventFlag = ModelHelper.getLong(GlobalModel.ProfileSettings.webLoginEventFlag);
                    // When either bit test passes, a gift list request is sent and the break below
                    // leaves the switch, so MainActivity is opened later by memberLoginListener
                    // instead of here.
                    if (BitFlagUtil.isBit16Set(memberLoginEventFlag) || BitFlagUtil.isBit32Set(memberLoginEventFlag)) {
                        showProgress();
                        GetMemberLoginEventGiftListRequest memberLoginRequest = new GetMemberLoginEventGiftListRequest(memberLoginListener);
                        // If both bit tests pass, the 16 variant wins because it is checked first.
                        if (BitFlagUtil.isBit16Set(memberLoginEventFlag)) {
                            memberLoginRequest.setParameter(16L, memberLoginEventFlag);
                        } else {
                            memberLoginRequest.setParameter(32L, memberLoginEventFlag);
                        }
                        memberLoginRequest.send();
                        break;
                    }
                    // No login event flag set: go straight to MainActivity, reusing an existing
                    // instance if one is in the task, and close this page.
                    Intent intent = new Intent(this, MainActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                } else {
                    // Initialization failed: the session just created is torn down before the
                    // error is shown.
                    logoutSession();
                    if (data != null) {
                        // The error message comes from the "error_message" extra; a null Intent
                        // falls back to a generic failure string, and the ERROR dialog leaves the
                        // page on confirm.
                        showDialog(data.getStringExtra("error_message"), null, DialogType.ERROR);
                    } else {
                        showDialog(getString(R.string.network_error_399_unknown_fail), null, DialogType.ERROR);
                    }
                }
                break;
        }
    }

    /**
     * Drops the stored cache code, sends a logout request to the site and logs out of GDSDK, so no
     * partial login survives a failed initialization.
     */
    private void logoutSession() {
        ModelHelper.getLoadedModel();
        ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, null);

        DoLogoutRequest request = new DoLogoutRequest();
        request.send();
        GDSDK.gamedreamerLogout(ProfileActivity.this);
    }

    /**
     * Exact, case-sensitive comparison of the two password fields, unlike the lowercased checks in
     * isPasswordValid.
     */
    private boolean passwordsMatch() {
        String passwordString = passwordInput.getText().toString();
        String checkPasswordString = checkPasswordInput.getText().toString();

        return checkPasswordString.equals(passwordString);
    }

    /**
     * Account needs at least six characters with at least one ASCII letter; for example "abc123"
     * passes and "123456" fails. The hint is written only on failure, so the caller clears it on
     * success.
     */
    private boolean isAccountValid(){
        String newAccount = accountInput.getText().toString();
        if (newAccount.length() >= 6){
            if (containsLetter(newAccount)){
                return true;
            }
        }
        accountHintView.setText(R.string.profile_account_define);

        return false;
    }

    /**
     * Runs the checks in a fixed order and writes the hint for the first one that fails. The
     * length check must come first because hasFourDistinctChars reads the first character without
     * checking for an empty string.
     */
    private boolean isPasswordValid() {
        String accountString = accountInput.getText().toString().toLowerCase(Locale.getDefault());
        // Both account and password are lowercased, so the shared-substring check ignores case:
        // account "Alice1" rejects password "xxALICE1yy".
        String passwordString = passwordInput.getText().toString().toLowerCase(Locale.getDefault());

        // Length don't < 6
        if (passwordString.length() < 6) {
            passwordHintView.setText(R.string.profile_hint_tooShort);
            return false;
        }

        // Have one more letter
        if (!containsLetter(passwordString)) {
            passwordHintView.setText(R.string.profile_hint_haveOneMoreLetter);
            return false;
        }

        // Don't have the same string
        if (containsSubstring(passwordString, phoneNumber) || containsSubstring(passwordString, accountString)) {
            passwordHintView.setText(R.string.profile_hint_haveSameString);
            return false;
        }

        // Have four different characters
        if (!hasFourDistinctChars(passwordString)) {
            passwordHintView.setText(R.string.profile_hint_passwordFormatError);
            return false;
        }

        // No consecutive
        if (hasConsecutiveChars(passwordString)) {
            passwordHintView.setText(R.string.profile_hint_consecutiveError);
            return  false;
        }

        // Pass all validation
        return true;
    }

    /**
     * True when at least one ASCII letter appears anywhere; non-Latin letters do not count.
     */
    private boolean containsLetter(String input) {
        return Pattern.compile("[a-zA-Z]").matcher(input).find();
    }

    /**
     * Null or empty substrings return false, so a missing phone number or an empty account never
     * rejects a password.
     */
    private boolean containsSubstring(String input, String substring) {
        if (substring != null && substring.length() != 0) {
            int index = input.indexOf(substring);
            return index >= 0;
        }

        return false;
    }

    /**
     * Stops as soon as a fourth distinct character appears, so the four-slot array cannot
     * overflow. For example, "aabbcc" finds only a, b and c and returns false, while "aabbcd"
     * returns true when d is seen. Requires a non-empty input because of charAt(0).
     */
    private boolean hasFourDistinctChars(String input) {
        String lowercaseString = input.toLowerCase(Locale.getDefault());
        int distinctCount = 0;

        int[] distinctChars = {lowercaseString.charAt(0), 0, 0, 0};
        // The first character fills slot 0 before the loop starts at index 1.
        distinctCount++;

        for (int i = 1; i < lowercaseString.length(); i++) {
            boolean exist = false;
            for (int j = 0; j < distinctCount; j++) {
                if (lowercaseString.charAt(i) == distinctChars[j]) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                distinctChars[distinctCount++] = lowercaseString.charAt(i);
                if (distinctCount == 4) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Looks for five characters in a row whose codes step by exactly one, in either direction:
     * "x12345y" and "edcba" both match, while "1234" is too short. Because the string is
     * lowercased first, "ABCDE" also matches.
     */
    private boolean hasConsecutiveChars(String input) {
        String lowercaseString = input.toLowerCase(Locale.getDefault());

        // The bound length minus 4 keeps i + 4 inside the string; strings shorter than five
        // characters skip the loop and return false.
        for (int i = 0; i < lowercaseString.length() - 4; i++) {
            // This branch matches descending runs, where each character is one more than the next,
            // such as "54321".
            if (lowercaseString.charAt(i) == lowercaseString.charAt(i + 1) + 1
                    && lowercaseString.charAt(i + 1) == lowercaseString.charAt(i + 2) + 1
                    && lowercaseString.charAt(i + 2) == lowercaseString.charAt(i + 3) + 1
                    && lowercaseString.charAt(i + 3) == lowercaseString.charAt(i + 4) + 1) {
                return true;
            }

            // This branch matches ascending runs, such as "abcde".
            if (lowercaseString.charAt(i) == lowercaseString.charAt(i + 1) - 1
                    && lowercaseString.charAt(i + 1) == lowercaseString.charAt(i + 2) - 1
                    && lowercaseString.charAt(i + 2) == lowercaseString.charAt(i + 3) - 1
                    && lowercaseString.charAt(i + 3) == lowercaseString.charAt(i + 4) - 1) {
                return true;
            }
        }

        return false;
    }

    // TextWatcher
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // The watcher does not check which field changed; every edit to any input re-runs the
        // checks for all six fields and then refreshes the next button.
        @Override
        public void afterTextChanged(Editable s) {
            // Account TextWatcher:
            if (accountInput.getText().toString().length() > 0) {
                // Marked touched as soon as the account field holds text, so emptying it later
                // shows the empty-field hint.
                accountTouched = true;
                accountValid = false;
                clearAccountButton.setVisibility(View.VISIBLE);
                // Clear buttons get their click listener only while the field has text and lose it
                // when it is emptied, so a hidden button does nothing.
                clearAccountButton.setOnClickListener(clickListener);
                if (isAccountValid()){
                    accountHintView.setText("");
                    accountValid = true;
                } else {
                    accountValid = false;
                }
            } else {
                if (accountTouched){
                    accountHintView.setText(R.string.profile_hint_accountCanNotBeEmpty);
                }
                accountValid = false;
                clearAccountButton.setVisibility(View.INVISIBLE);
                clearAccountButton.setOnClickListener(null);
            }

            // Password TextWatcher:
            if (passwordInput.getText().toString().length() > 0) {
                // Password validity is recalculated from scratch; a failing isPasswordValid has
                // already written its own hint.
                passwordTouched = true;
                passwordValid = false;

                clearPasswordButton.setVisibility(View.VISIBLE);
                clearPasswordButton.setOnClickListener(clickListener);
                if (isPasswordValid()) {
                    passwordHintView.setText("");
                    passwordValid = true;
                } else {
                    passwordValid = false;
                }
            } else {
                // if password input is blank
                if (passwordTouched) {
                    passwordHintView.setText(R.string.profile_hint_passwordCanNotBeEmpty);
                }
                passwordValid = false;

                clearPasswordButton.setVisibility(View.INVISIBLE);
                clearPasswordButton.setOnClickListener(null);
            }

            // CheckPassword TextWatcher:
            if (checkPasswordInput.getText().toString().length() > 0) {
                // The confirmation is compared only for equality with the password field, so it
                // can be valid while the password itself is not; next still needs passwordValid
                // too.
                checkPasswordTouched = true;
                checkPasswordValid = false;

                clearCheckPasswordButton.setVisibility(View.VISIBLE);
                clearCheckPasswordButton.setOnClickListener(clickListener);

                if (passwordsMatch()) {
                    checkPasswordHintView.setText("");
                    checkPasswordValid = true;
                } else {
                    // set error message
                    checkPasswordHintView.setText(R.string.profile_hint_checkPasswordError);
                    checkPasswordValid = false;
                }
            } else {
                // if checkPassword input is blank
                if (checkPasswordTouched) {
                    // Only this hint has its visibility set explicitly here.
                    checkPasswordHintView.setVisibility(View.VISIBLE);
                    checkPasswordHintView.setText(R.string.profile_hint_checkCanNotBeEmpty);
                }

                checkPasswordValid = false;

                clearCheckPasswordButton.setVisibility(View.INVISIBLE);
                clearCheckPasswordButton.setOnClickListener(null);
            }

            // Nickname TextWatcher:
            if (nicknameInput.getText().toString().length() > 0) {
                // drop the last typed character once the nickname gets too wide
                if (UiUtils.getDisplayWidth(nicknameInput.getText().toString()) > 12) {
                    // The nickname is limited to a display width of 12 as measured by UiUtils.
                    // Deleting the character before the cursor edits the Editable inside
                    // afterTextChanged, which fires the watcher again and repeats this check until
                    // the width fits.
                    nicknameInput.getText().delete(nicknameInput.getSelectionStart() - 1, nicknameInput.getSelectionStart());
                }
                // Any non-empty nickname counts as valid; unlike the other fields there is no
                // touched flag, so the empty hint shows whenever this field is empty and the
                // watcher runs.
                nicknameValid = true;
                nicknameHintView.setText("");
            } else {
                nicknameValid = false;
                nicknameHintView.setText(R.string.profile_nickname_can_not_be_empty);
            }

            // Name TextWatcher:
            if (realNameInput.getText().toString().length() > 0) {
                // Real name is valid as soon as it holds any character.
                realNameTouched = true;
                realNameValid = true;
                realNameHintView.setText("");

                clearRealNameButton.setVisibility(View.VISIBLE);
                clearRealNameButton.setOnClickListener(clickListener);
            } else {
                if (realNameTouched) {
                    realNameHintView.setText(R.string.profile_hint_realNameCanNotBeEmpty);
                }
                realNameValid = false;

                clearRealNameButton.setVisibility(View.INVISIBLE);
                clearRealNameButton.setOnClickListener(null);
            }

            // ID Passport TextWatcher:
            if (idPassportInput.getText().toString().length() > 0) {
                // The hint is cleared for any non-empty input, but anything under four characters
                // is still invalid, with no message shown for the short case.
                idPassportTouched = true;
                idPassportHintView.setText("");

                clearIdPassportButton.setVisibility(View.VISIBLE);
                clearIdPassportButton.setOnClickListener(clickListener);

                // For example "A12" keeps next disabled while "A123" counts as valid.
                if (idPassportInput.getText().toString().length() < 4) {
                    idPassportValid = false;
                } else {
                    idPassportValid = true;
                }
            } else {
                if (idPassportTouched) {
                    // ID/Passport can't be null
                    idPassportHintView.setText(R.string.profile_hint_idPassportCanNotBeEmpty);
                }
                idPassportValid = false;

                clearIdPassportButton.setVisibility(View.INVISIBLE);
                clearIdPassportButton.setOnClickListener(null);
            }

            // Runs after every edit so the next button always reflects the flags just computed.
            updateSubmitButton();
        }
    };

    // OnClickListeners
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Handles clear buttons, the reset button, the terms checkbox and links, the top-bar back
        // and next buttons and the nickname reroll, all picked by view id.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_iv_account: {
                    // Each clear only empties its field; the watcher then hides the button and may
                    // show the empty hint.
                    accountInput.setText("");
                    break;
                }

                case R.id.profile_iv_password: {
                    // clear password
                    passwordInput.setText("");
                    break;
                }
                case R.id.profile_iv_checkPassword: {
                    // clear checkPassword
                    checkPasswordInput.setText("");
                    break;
                }
                case R.id.profile_iv_realName: {
                    // clear real name
                    realNameInput.setText("");
                    break;
                }
                case R.id.profile_iv_idPassport: {
                    // clear ID Passport
                    idPassportInput.setText("");
                    break;
                }
                case R.id.profile_btn_reset: {
                    // reset profile
                    showDialog(getString(R.string.profile_reset_hint), null, DialogType.RESET);
                    break;
                }
                case R.id.profile_iv_checkUserProvision: {
                    // On/off checkbox
                    userProvisionChecked = !userProvisionChecked;
                    if (userProvisionChecked) {
                        userProvisionCheckbox.setImageResource(R.drawable.system_btn_check_cube_0001);
                    } else {
                        userProvisionCheckbox.setImageResource(R.drawable.system_btn_check_cube_0002);
                    }

                    updateSubmitButton();
                    break;
                }
                case R.id.profile_tv_checkUserProvision:
                case R.id.profile_tv_game_rule:
                case R.id.profile_tv_personal_information:
                case R.id.profile_tv_privacy_policy:{
                    // The four policy texts share one handler: RuleUrlProvider picks the URL from
                    // the text shown on the tapped view, and every link opens with the same
                    // WebView title.
                    TextView txView = (TextView) v;
                    RuleUrlProvider ruleUrlProvider = new RuleUrlProvider(ProfileActivity.this);
                    final Uri uri = Uri.parse(ruleUrlProvider.getRuleUrl(txView.getText().toString()));

                    Intent intent = new Intent(ProfileActivity.this, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.profile_user_policy_link));
                    intent.putExtra("url", uri.toString());
                    startActivity(intent);
                    break;
                }
                case R.id.profile_tv_PasswordRule: {
                    // The password rule page is loaded from the app's bundled assets rather than
                    // from a URL provider.
                    Uri uri = Uri.parse("file:///android_asset/password_rule.html");
                    Intent intent = new Intent(ProfileActivity.this, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.profile_passwordRule_link));
                    intent.putExtra("url", uri.toString());
                    startActivity(intent);
                    break;
                }
                case R.id.topbar_btn_back: {
                    showDialog(getString(R.string.dialog_message_exitRegister), null, DialogType.EXIT);
                    break;
                }
                // Only reachable when updateSubmitButton has enabled next and attached this
                // listener, so all fields were valid when it was set. Sends the current field
                // values plus the device UUID and Android device id, and registerResponseListener
                // handles the reply.
                case R.id.topbar_btn_next: {
                    showProgress(getString(R.string.progress_message_connecting));
                    String password = passwordInput.getText().toString();
                    DoRegisterRequest request = new DoRegisterRequest(registerResponseListener);
                    String account = accountInput.getText().toString();
                    String nickname = nicknameInput.getText().toString();
                    String realName = realNameInput.getText().toString();
                    String idPassport = idPassportInput.getText().toString();

                    request.setParameter(account, password, 1, deviceUuid, nickname, MyApp.getAndroidDeviceId(), realName, idPassport);
                    request.send();
                    break;
                }
                // Reuses the same request and listener as initData; a new nickname replaces the
                // field text and re-runs the watcher.
                case R.id.profile_btn_resetNickname: {
                    showProgress(getString(R.string.progress_message_connecting));
                    new GetRandomNicknameRequest(nicknameResponseListener).send();
                }
            }
        }
    };

    private CommonDialog.OnConfirmListener confirmListener = new CommonDialog.OnConfirmListener() {
        @Override
        public void onLeftButtonClick() {
            // For ERROR and EXIT dialogs the left and single buttons leave the page for
            // PreloadActivity; for other types they only close the dialog.
            dismissDialog();
            if (dialogType == DialogType.ERROR || dialogType == DialogType.EXIT) {
                Intent intent = new Intent(ProfileActivity.this, PreloadActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onSingleButtonClick() {
            dismissDialog();
            if (dialogType == DialogType.ERROR || dialogType == DialogType.EXIT) {
                Intent intent = new Intent(ProfileActivity.this, PreloadActivity.class);
                startActivity(intent);
                finish();
            }
        }

        // Only a RESET dialog acts on the right button, clearing all six fields; for an EXIT
        // dialog this button just keeps the user on the page.
        @Override
        public void onRightButtonClick() {
            dismissDialog();
            if (dialogType == DialogType.RESET) {
                // Each setText("") fires the watcher, so fields that were already touched show
                // their empty hints and next becomes disabled.
                passwordInput.setText("");
                checkPasswordInput.setText("");
                accountInput.setText("");
                nicknameInput.setText("");
                realNameInput.setText("");
                idPassportInput.setText("");
            }
        }
    };

    /**
     * Next is enabled only when all six field flags and the checkbox are true; otherwise its
     * listener is removed as well as disabled, so taps do nothing.
     */
    private void updateSubmitButton() {
        if (accountValid && passwordValid && checkPasswordValid && nicknameValid && realNameValid && idPassportValid && userProvisionChecked) {
            setNextEnabled(true);
            setNextClickListener(clickListener);
        } else {
            setNextEnabled(false);
            setNextClickListener((View.OnClickListener)null);
        }
    }

    /**
     * Does nothing once the activity is finishing. The type is stored before the dialog is built
     * so confirmListener later acts on this dialog. Every case builds a dialog, so the null check
     * only guards the unmatched-type path.
     */
    public void showDialog(String title, String body, DialogType type) {
        if (isFinishing()) {
            return;
        }
        dialogType = type;
        CommonDialog dialog = null;
        switch (type) {
            case EXIT:
                // EXIT uses two buttons: left leaves via confirmListener and right continues,
                // keeping the page.
                dialog = createDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleText(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setLeftButtonImage(R.drawable.system_common_btn_02word_spacing_leave, R.drawable.common_selector_btn_black);
                dialog.setRightButtonImage(R.drawable.system_common_btn_02word_spacing_continue, R.drawable.common_selector_btn_black);
                dialog.setListener(confirmListener);
                break;
            case PASSWORD_ERROR:
            case ERROR:
            case REGISTER_ERROR:
                // All three error kinds use one confirm button; only ERROR leaves the page on
                // confirm, the other two just close the dialog.
                dialog = createDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleText(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
                dialog.setListener(confirmListener);
                break;
            case RESET:
                // RESET puts cancel on the left and confirm on the right, and only the right
                // button clears the form.
                dialog = createDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleText(title);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setLeftButtonImage(R.drawable.system_common_btn_02word_spacing_cancel, R.drawable.common_selector_btn_black);
                dialog.setRightButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
                dialog.setListener(confirmListener);
                break;
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    /**
     * Chooses dialog layout in showDialog and button behaviour in confirmListener; PASSWORD_ERROR
     * is handled like REGISTER_ERROR in both.
     */
    private enum DialogType {
        EXIT,           // close this page
        PASSWORD_ERROR,
        ERROR,
        REGISTER_ERROR,
        RESET;
    }

    // OnResponseListener
    private DoRegisterRequest.DoRegisterListener registerResponseListener = new DoRegisterRequest.DoRegisterListener() {
        // Result 1 starts a chain of GDSDK calls: a login with the account and password just
        // registered, then a server check for the returned user and server, and only after that is
        // the session stored and InitializeActivity started. The progress dialog stays up across
        // these steps until a later handler dismisses it.
        @Override
        public void onResult(int result, String message, final String cacheCode) {
            if (result == 1) {
                HashMap<String, String> loginMap = new HashMap<String, String>();
                loginMap.put("type", "account");
                loginMap.put("userId", accountInput.getText().toString());
                loginMap.put("password", passwordInput.getText().toString());
                showProgress();
                GDSDK.gamedreamerLoginMark(ProfileActivity.this, loginMap, new GamedreamerLoginClickListener() {
                    @Override
                    public void onLogin(User user, Server server) {
                        HashMap<String, String> serverParam = new HashMap<String, String>();
                        serverParam.put("userId", user.getUserId());
                        serverParam.put("serverCode", server.getServercode());
                        // Runs only after onLogin has succeeded, using the user id and server code
                        // the SDK returned.
                        GDSDK.gamedreamerCheckServer(ProfileActivity.this, serverParam, new GamedreamerCheckServerListener() {
                            @Override
                            public void onCheckServer(Server server) {
                                // The cache code from the register reply is stored only here, once
                                // login and the server check have both succeeded; logoutSession
                                // clears it again if initialization fails.
                                ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, cacheCode);
                                String account = accountInput.getText().toString();
                                ModelHelper.setString(GlobalModel.ProfileSettings.account, account);
                                ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource, 1);

                                Map<String, Object> eventValues = new HashMap<String, Object>();
                                eventValues.put("af_registration_method", accountInput.getText().toString());
                                GDSDK.gamedreamerEvent(ProfileActivity.this, "af_complete_registration", eventValues);
                                // Hides the keyboard before leaving so it does not stay open over
                                // the next screen.
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(ProfileActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                Intent intent = new Intent(ProfileActivity.this, InitializeActivity.class);
                                // Started for a result so onActivityResult can decide between
                                // MainActivity, the gift flow, or logout on failure.
                                startActivityForResult(intent, initializeRequestCode);
                            }
                        });
                    }
                    @Override
                    public void LoginClick(HashMap<String, String> map) {
                        int errcode = Integer.parseInt(map.get("clickCode"));
                        GDToast.showToast(ProfileActivity.this, "errcode:" + errcode);
                        dismissProgress();
                    }
                });
            } else if (result == 3) {
                // Result 3 shows an ERROR dialog, which sends the user back to PreloadActivity on
                // confirm; any other result uses REGISTER_ERROR and keeps the form for correction.
                dismissProgress();
                showDialog(message, null, DialogType.ERROR);
            } else {
                dismissProgress();
                showDialog(message, null, DialogType.REGISTER_ERROR);
            }
        }

        @Override
        public void onError(String message) {
            RemoteLogger.error("receive register response Error:\n" + message);
            dismissProgress();
            // Messages starting with "java.net." or any failure while offline show the generic
            // network message; other errors show the raw message. Both use ERROR, so confirming
            // leaves the page.
            if (!message.startsWith("java.net.") && NetworkConnectivityReceiver.isNetworkConnected(ProfileActivity.this)) {
                showDialog(message, null, DialogType.ERROR);
            } else {
                showDialog(getString(R.string.network_unavailiable), null, DialogType.ERROR);
            }
        }
    };

    private GetRandomNicknameRequest.Listener nicknameResponseListener = new GetRandomNicknameRequest.Listener() {
        @Override
        public void onSuccess(int result, String message, String nickname) {
            dismissProgress();
            if (result == 1) {
                nicknameInput.setText(nickname);
            } else {
                RemoteLogger.error("receive register response Error:\n" + message);
            }
        }

        @Override
        public void onError(String message) {
            RemoteLogger.error("receive register response Error:\n" + message);
            dismissProgress();
        }
    };

    private GetMemberLoginEventGiftListRequest.Listener memberLoginListener = new GetMemberLoginEventGiftListRequest.Listener() {
        @Override
        public void onSuccess(List<GiftListApi.GiftItem> list) {
            dismissProgress();
            boolean isReel = false;
            int realMoney = 0;
            for (GiftListApi.GiftItem giftItem : list) {
                switch (giftItem.giftType) {
                    case 4:
                        if (giftItem.gift > 0) {
                            isReel = true;
                            realMoney = giftItem.gift - 500;
                        }
                        break;
                }

                // Stops scanning at the first qualifying gift, so later type 4 entries are
                // ignored.
                if (isReel) {
                    break;
                }
            }

            // An empty list or one with no qualifying gift goes to MainActivity the same way as
            // when no login event flag is set.
            if (!isReel) {
                Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(ProfileActivity.this, ReelGameActivity.class);
                intent.putExtra("gift_value", realMoney);
                intent.putExtra("gift_bonus", 500);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onError(String s) {
            RemoteLogger.warn("get member login event error\n" + s);
            dismissProgress();
            Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    };
}
