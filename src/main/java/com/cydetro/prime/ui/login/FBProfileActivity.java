/*
 * Runs the profile form shown after a Facebook sign-in. It reads the Facebook uid and device UUID
 * from the launching intent and fills the nickname from a server request. On every edit it checks
 * the nickname, real name, ID/passport and terms checkbox, and turns the top-bar next button on or
 * off. Pressing next sends a register request; on success the SDK marks the login, checks the
 * server, stores the account and starts InitializeActivity for a result, which then leads to
 * MainActivity, to a gift-list request that may open ReelGameActivity, or to logout with an error
 * dialog. The shared dialogType field records the dialog on screen, so the dialog listener knows
 * whether to leave for PreloadActivity, clear the form or just close.
 */
package com.cydetro.prime.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.UiUtils;
import sgt.utils.website.api.GiftListApi;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.DoRegisterRequest;
import sgt.utils.website.request.GetMemberLoginEventGiftListRequest;
import sgt.utils.website.request.GetRandomNicknameRequest;

/**
 * FB 註冊選項
 */
public class FBProfileActivity extends TopBarActivity {

    /**
     * Kinds of dialog that showDialog can build; the value kept in dialogType is what the dialog
     * listener later branches on.
     */
    private enum DialogType {

        EXIT, PASSWORD_ERROR, ERROR, REGISTER_ERROR, RESET,
    }

    /**
     * Request code passed to startActivityForResult for InitializeActivity; onActivityResult
     * treats any other code as Facebook login data.
     */
    private final int requestCode = 999;
    private RelativeLayout accountLayout = null;
    private RelativeLayout passwordLayout = null;
    private RelativeLayout checkPasswordLayout = null;
    private EditText nicknameEdit = null, realNameEdit = null, idPassportEdit = null;
    private ImageView realNameClearButton = null, idPassportClearButton = null;
    private TextView accountHint = null, passwordHint = null, checkPasswordHint = null,
            nicknameHint = null, realNameHint = null, idPassportHint = null;
    private ImageView provisionCheckView = null;
    private TextView provisionLinkView = null, passwordRuleHint = null;
    private CustomButton resetButton = null, resetNicknameButton = null;
    /**
     * Set by showDialog before each dialog is shown and read by the dialog callbacks, so it holds
     * the type of the most recently shown dialog.
     */
    private DialogType dialogType = DialogType.EXIT;
    private String fbUid = "";
    /**
     * Per-field validity flags recomputed by the text watcher; updateSubmitState enables next only
     * when all three and provisionAccepted are true.
     */
    private boolean nicknameValid = false, realNameValid = false,
            idPassportValid = false;

    /**
     * The Entered flags record that a field has held text at least once, so its empty-field hint
     * appears only after the user types and clears it, not on first display; the terms start
     * accepted and each checkbox click flips that.
     */
    private boolean realNameEntered = false, idPassportEntered = false, provisionAccepted = true;
    private String deviceUuid = null;

    @Override
    protected void initData() {
        // app initialize
        deviceUuid = getIntent().getStringExtra("device_UUID");
        // An absent extra leaves the field null; the register callback later calls replace on
        // fbUid, so the launcher must supply fb_uid.
        fbUid = getIntent().getStringExtra("fb_uid");

        //initialize topBar
        initTopBar();

        //initialize activity view
        initViews();

        // get random nickname from server
        showProgress(getString(R.string.progress_message_connecting));
        // The progress shown here is dismissed by nicknameCallback on both success and error.
        new GetRandomNicknameRequest(nicknameCallback).send();
    }

    @Override
    protected void finishActivity() {
        // Leaving the form goes back to PreloadActivity before this activity closes.
        startActivity(new Intent(this, PreloadActivity.class));
        this.finish();
    }

    /**
     * 初始化TopBar刷新左右键及中间标题
     */
    private void initTopBar() {
        this.setTitleRes(R.string.profile_title);
        this.setBackTextRes(R.string.topbar_btn_back);
        this.setBackClickListener(clickListener);
        this.setNextIcon(R.drawable.common_selector_top_btn_yellow_store);
        // Next starts disabled with no click listener until updateSubmitState finds every field
        // valid.
        this.setNextEnabled(false);
    }

    /**
     * 初始化画面元件物件
     */
    private void initViews() {
        accountLayout = (RelativeLayout) findViewById(R.id.profile_rl_account);
        // The account and password rows, their hints and the password rule stay hidden; this form
        // submits only nickname, real name and ID/passport.
        accountLayout.setVisibility(View.GONE);
        passwordLayout = (RelativeLayout) findViewById(R.id.profile_rl_password);
        passwordLayout.setVisibility(View.GONE);
        checkPasswordLayout = (RelativeLayout) findViewById(R.id.profile_rl_checkPassword);
        checkPasswordLayout.setVisibility(View.GONE);
        nicknameEdit = (EditText) findViewById(R.id.profile_et_nickname);
        // All three edits share one watcher, so any change rechecks every field, not only the one
        // edited.
        nicknameEdit.addTextChangedListener(textWatcher);
        realNameEdit = (EditText) findViewById(R.id.profile_et_realName);
        realNameEdit.addTextChangedListener(textWatcher);
        idPassportEdit = (EditText) findViewById(R.id.profile_et_idPassport);
        idPassportEdit.addTextChangedListener(textWatcher);
        realNameClearButton = (ImageView) findViewById(R.id.profile_iv_realName);
        idPassportClearButton = (ImageView) findViewById(R.id.profile_iv_idPassport);
        accountHint = (TextView) findViewById(R.id.profile_tv_accountHint);
        accountHint.setVisibility(View.GONE);
        passwordHint = (TextView) findViewById(R.id.profile_tv_passwordHint);
        passwordHint.setVisibility(View.GONE);
        checkPasswordHint = (TextView) findViewById(R.id.profile_tv_checkPasswordHint);
        checkPasswordHint.setVisibility(View.GONE);
        nicknameHint = (TextView) findViewById(R.id.profile_tv_nicknameHint);
        // Hints start blank; the text watcher fills them only when a field is empty.
        nicknameHint.setText("");
        realNameHint = (TextView) findViewById(R.id.profile_tv_realNameHint);
        realNameHint.setText("");
        idPassportHint = (TextView) findViewById(R.id.profile_tv_idPassportHint);
        idPassportHint.setText("");
        provisionCheckView = (ImageView) findViewById(R.id.profile_iv_checkUserProvision);
        // The checkbox and the terms link both go to clickListener, which tells them apart by view
        // id.
        provisionCheckView.setOnClickListener(clickListener);
        provisionLinkView = (TextView) findViewById(R.id.profile_tv_checkUserProvision);
        provisionLinkView.setOnClickListener(clickListener);
        passwordRuleHint = (TextView) findViewById(R.id.profile_tv_PasswordRule);
        passwordRuleHint.setVisibility(View.GONE);
        resetButton = (CustomButton) findViewById(R.id.profile_btn_reset);
        resetButton.setOnClickListener(clickListener);
        resetNicknameButton = (CustomButton) findViewById(R.id.profile_btn_resetNickname);
        resetNicknameButton.setOnClickListener(clickListener);
    }

    /**
     * 綁定畫面 EditText 輸入事件
     */
    private TextWatcher textWatcher = new TextWatcher() {

        /**
         * 輸入前
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * 輸入中
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * 輸入後
         */
        @Override
        public void afterTextChanged(Editable edit) {
            // 判斷暱稱長度是否<=12
            if (nicknameEdit.getText().toString().length() > 0) {
                // Width comes from UiUtils.getDisplayWidth rather than character count; past 12
                // the character just before the cursor is deleted, and that delete fires this
                // watcher again, so the check repeats on the shortened text.
                if (UiUtils.getDisplayWidth(nicknameEdit.getText().toString()) > 12) {
                    nicknameEdit.getText()
                            .delete(nicknameEdit.getSelectionStart() - 1,
                                    nicknameEdit.getSelectionStart());
                }
                // Any non-empty nickname counts as valid, including one that was just trimmed.
                nicknameValid = true;
                nicknameHint.setText("");
            } else {
                nicknameValid = false;
                nicknameHint.setText(R.string.profile_nickname_can_not_be_empty);
            }
            // 判斷真實名稱為空
            if (realNameEdit.getText().toString().length() > 0) {
                // Real name only has to be non-empty; the clear button and its listener are
                // attached only while there is text.
                realNameEntered = true;
                realNameValid = true;
                realNameHint.setText("");
                realNameClearButton.setVisibility(View.VISIBLE);
                realNameClearButton.setOnClickListener(clickListener);
            } else {
                // Example: on first load the field is empty and realNameEntered is false, so no
                // hint shows; after typing "A" and deleting it the flag is true and the empty hint
                // appears.
                if (realNameEntered) {
                    realNameHint.setText(R.string.profile_hint_realNameCanNotBeEmpty);
                }
                realNameValid = false;
                realNameClearButton.setVisibility(View.INVISIBLE);
                realNameClearButton.setOnClickListener(null);
            }
            // 判斷身分證/護照為空
            if (idPassportEdit.getText().toString().length() > 0) {
                idPassportEntered = true;
                idPassportHint.setText("");
                idPassportClearButton.setVisibility(View.VISIBLE);
                idPassportClearButton.setOnClickListener(clickListener);
                // 判斷身分證/護照最小長度>=4
                if (idPassportEdit.getText().toString().length() < 4) {
                    // Non-empty but shorter than 4 characters is invalid without any hint: "123"
                    // silently keeps next disabled, while "1234" passes.
                    idPassportValid = false;
                } else {
                    idPassportValid = true;
                }
            } else {
                // Same rule as the real name: the empty hint appears only once the field has held
                // text.
                if (idPassportEntered) {
                    idPassportHint.setText(R.string.profile_hint_idPassportCanNotBeEmpty);
                }
                idPassportValid = false;
                idPassportClearButton.setVisibility(View.INVISIBLE);
                idPassportClearButton.setOnClickListener(null);
            }
            // 資料設定後Update 下一步按鈕
            updateSubmitState();
        }
    };

    /**
     * 設置畫面啟用、點擊事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A single listener for the top bar, form buttons, checkbox, link and clear icons,
            // chosen by view id.
            switch (view.getId()) {
                // 顯示返回對話框
                case R.id.topbar_btn_back:
                    // Back only asks for confirmation; leaving happens in the dialog's left
                    // button.
                    showDialog(getString(R.string.dialog_message_exitRegister), null,
                            DialogType.EXIT);
                    break;
                // 註冊帳號
                case R.id.topbar_btn_next: {
                    showProgress(getString(R.string.progress_message_connecting));
                    DoRegisterRequest request = new DoRegisterRequest(registerCallback);
                    String nickname = nicknameEdit.getText().toString();
                    String realName = realNameEdit.getText().toString();
                    String idPassport = idPassportEdit.getText().toString();
                    // Parameters go by position: fbUid, an empty string, the constant 2, device
                    // UUID, nickname, Android device id, real name, ID/passport. The same 2 is
                    // stored as loginSource after the server check.
                    request.setParameter(fbUid, "", 2, deviceUuid, nickname, MyApp.getAndroidDeviceId(),
                            realName, idPassport);
                    request.send();
                }
                    break;

                case R.id.profile_btn_reset:
                    // Reset only opens a confirm dialog; the fields are cleared in onRightClick
                    // when dialogType is RESET.
                    showDialog(getString(R.string.profile_reset_hint), null, DialogType.RESET);
                    break;
                // 點擊暱稱重新取名
                case R.id.profile_btn_resetNickname:
                    showProgress(getString(R.string.progress_message_connecting));
                    // A successful reply overwrites whatever nickname the user typed.
                    new GetRandomNicknameRequest(nicknameCallback).send();
                    break;
                // 點擊用戶協議按鈕
                case R.id.profile_iv_checkUserProvision:
                    // Example: starting from true, one tap makes it false, shows the second image
                    // and disables next; a second tap restores both.
                    provisionAccepted = !provisionAccepted;
                    if (provisionAccepted) {
                        provisionCheckView.setImageResource(R.drawable.system_btn_check_cube_0001);
                    } else {
                        provisionCheckView.setImageResource(R.drawable.system_btn_check_cube_0002);
                    }
                    updateSubmitState();
                    break;

                case R.id.profile_tv_checkUserProvision:
                    // Opens the terms page bundled in the app's assets in WebViewActivity, passing
                    // it as title and url extras.
                    Uri uri = Uri.parse("file:///android_asset/member_rule.html");
                    Intent intent = new Intent(FBProfileActivity.this, WebViewActivity.class);
                    intent.putExtra("title",
                            getString(R.string.profile_user_policy_link));
                    intent.putExtra("url", uri.toString());
                    startActivity(intent);
                    break;

                // 點擊真實名稱X 清除輸入文字
                case R.id.profile_iv_realName:
                    // Setting empty text runs the text watcher, which hides this clear button,
                    // marks the field invalid and updates next.
                    realNameEdit.setText("");
                    break;
                // 點擊身分證字號X 清除輸入文字
                case R.id.profile_iv_idPassport:
                    idPassportEdit.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 對話框點擊事件
     */
    private CommonDialog.OnConfirmListener dialogListener = new CommonDialog.OnConfirmListener() {

        @Override
        public void onLeftClick() {
            // Only EXIT and RESET dialogs have a left button: on EXIT it is leave, which returns
            // to PreloadActivity; on RESET it is cancel, which only closes.
            dismissDialog();
            if (dialogType == DialogType.ERROR || dialogType == DialogType.EXIT) {
                Intent intent = new Intent(FBProfileActivity.this, PreloadActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onSingleClick() {
            dismissDialog();
            // The single button of the error dialogs: a general ERROR leaves for PreloadActivity,
            // a password or register error only closes the dialog.
            if (dialogType == DialogType.ERROR || dialogType == DialogType.EXIT
                    || dialogType == DialogType.RESET) {
                Intent intent = new Intent(FBProfileActivity.this, PreloadActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onRightClick() {
            dismissDialog();
            // The right button is continue on EXIT, which only closes, and confirm on RESET, which
            // empties the three fields.
            if (dialogType == DialogType.RESET) {
                // 清空所有已輸入的註冊資料
                nicknameEdit.setText("");
                // Each setText fires the text watcher, so all three fields turn invalid and next
                // is disabled; the Entered flags stay true, so the empty hints show.
                realNameEdit.setText("");
                idPassportEdit.setText("");
            }
        }
    };

    /**
     * 註冊會員Session返回接口
     */
    private DoRegisterRequest.DoRegisterListener registerCallback = new DoRegisterRequest.DoRegisterListener() {

        @Override
        public void onResult(int errorCode, String errorDesc, String DataType) {
            // errorCode 1 is treated as success, as in nicknameCallback; any other code shows
            // errorDesc in a REGISTER_ERROR dialog whose button only closes it.
            if (errorCode == 1) {
                HashMap<String, String> inputMap = new HashMap<>();
                // The SDK login uses the uid without "@fb", e.g. "12345@fb" becomes "12345", with
                // type fb and an empty password.
                String userId = fbUid.replace("@fb", "");
                inputMap.put("type", "fb");
                inputMap.put("userId", userId);
                inputMap.put("password", "");
                showProgress();
                // On login the SDK returns a user and a server whose ids feed the server check;
                // the progress stays up through InitializeActivity and is dismissed in
                // onActivityResult.
                GDSDK.gamedreamerLoginMark(FBProfileActivity.this, inputMap, new GamedreamerLoginClickListener() {
                    @Override
                    public void onLogin(User user, Server server) {
                        HashMap<String, String> inputMap = new HashMap<>();
                        String userId = user.getUserId();
                        String serverCode = server.getServercode();
                        inputMap.put("userId", userId);
                        inputMap.put("serverCode", serverCode);
                        GDSDK.gamedreamerCheckServer(FBProfileActivity.this, inputMap,
                                new GamedreamerCheckServerListener() {
                                    @Override
                                    public void onCheckServer(Server server) {
                                        // Account and login source are saved before
                                        // InitializeActivity is started.
                                        ModelHelper.setString(GlobalModel.ProfileSettings.account, fbUid);
                                        ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource, 2);
                                        // Hides the soft keyboard through the focused view's
                                        // window token.
                                        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                        Map<String, Object> inputMap = new HashMap<>();
                                        // Reports a completed-registration event to the SDK, with
                                        // fbUid as the registration method value.
                                        inputMap.put("af_registration_method", fbUid);
                                        GDSDK.gamedreamerEvent(FBProfileActivity.this,
                                                "af_complete_registration", inputMap);
                                        Intent intent = new Intent(FBProfileActivity.this,
                                                InitializeActivity.class);
                                        // The result returns to onActivityResult under requestCode
                                        // 999.
                                        startActivityForResult(intent, requestCode);
                                    }
                                });

                    }

                    @Override
                    public void LoginClick(HashMap<String, String> hashMap) {
                        // Failure path: clickCode is parsed as an int and shown in a toast, and
                        // the progress is dismissed, leaving the form open for another try.
                        int loginClick = Integer.parseInt(hashMap.get("clickCode"));
                        GDToast.showToast(FBProfileActivity.this, "errcode:" + loginClick);
                        dismissProgress();
                    }
                });
            } else {
                dismissProgress();
                showDialog(errorDesc, null, DialogType.REGISTER_ERROR);
            }
        }

        @Override
        public void onError(String errorDesc) {
            RemoteLogger.error("receive register response Error:\n" + errorDesc);
            dismissProgress();
            // A description starting with java.net., or a lost connection, is replaced by the
            // network-unavailable message; both end in an ERROR dialog whose button returns to
            // PreloadActivity.
            if (!errorDesc.startsWith("java.net.")
                    && NetworkConnectivityReceiver.isNetworkConnected(FBProfileActivity.this)) {
                showDialog(errorDesc, null, DialogType.ERROR);
            } else {
                showDialog(getString(R.string.network_unavailiable), null, DialogType.ERROR);
            }
        }
    };

    /**
     * 系統自動取得暱稱接口
     */
    private GetRandomNicknameRequest.Listener nicknameCallback = new GetRandomNicknameRequest.Listener() {

        @Override
        public void onSuccess(int errorCode, String errorDesc, String DataType) {
            dismissProgress();
            if (errorCode == 1) {
                // On success the nickname arrives in the third argument; writing it into the edit
                // runs the text watcher and updates next. Failures are only logged and leave the
                // field as it was.
                nicknameEdit.setText(DataType);
            } else {
                RemoteLogger.error("receive register response Error:\n" + errorDesc);
            }
        }

        @Override
        public void onError(String errorDesc) {
            RemoteLogger.error("receive register response Error:\n" + errorDesc);
            dismissProgress();
        }
    };

    /**
     * 取得會員登入活動禮物清單接口
     */
    private GetMemberLoginEventGiftListRequest.Listener memberLoginCallback =
            new GetMemberLoginEventGiftListRequest.Listener() {

                @Override
                public void onSuccess(List<GiftListApi.GiftItem> giftListData) {
                    dismissProgress();
                    boolean isFirstRefill = false;
                    int freeSpinCount = 0;
                    // Takes the first item with giftType 4 and a positive gift; later items are
                    // ignored.
                    for (GiftListApi.GiftItem itemData : giftListData) {
                        if (itemData.giftType == 4 && itemData.gift > 0) {
                            isFirstRefill = true;
                            // Example: a gift of 800 gives a freeSpinCount of 300, and 500 gives
                            // 0.
                            freeSpinCount = itemData.gift - 500;
                            break;
                        }
                    }
                    if (isFirstRefill == false) {
                        // 若成功, 進入遊戲主畫面
                        Intent intent = new Intent(FBProfileActivity.this, MainActivity.class);
                        // SINGLE_TOP with REORDER_TO_FRONT brings an existing MainActivity forward
                        // instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        finish();
                    } else {
                        // 若成功,進入贈送的Free Spin 遊戲主畫面
                        Intent intent = new Intent(FBProfileActivity.this, ReelGameActivity.class);
                        // 以bundle 傳遞值給ReelGameActivity
                        intent.putExtra("gift_value", freeSpinCount);
                        // The same 500 subtracted above is passed as gift_bonus, so gift_value
                        // plus gift_bonus equals the original gift.
                        intent.putExtra("gift_bonus", 500);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onError(String resultDes) {
                    // A gift-list failure is only logged; the user still goes on to MainActivity.
                    RemoteLogger.warn("get member login event error\n" + resultDes);
                    dismissProgress();
                    // 不跳提示訊息，直接進入遊戲主畫面
                    Intent intent = new Intent(FBProfileActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            };

    /**
     * 更新註冊所有資料是否可送出
     */
    private void updateSubmitState() {
        // Next needs all four conditions; the listener is attached and removed together with the
        // enabled state, so registration starts only while every field passes.
        if (nicknameValid == true && realNameValid == true && idPassportValid == true
                && provisionAccepted == true) {
            setNextEnabled(true);
            setNextClickListener(clickListener);
        } else {
            setNextEnabled(false);
            setNextClickListener((View.OnClickListener) null);
        }
    }

    /**
     * 依類型顯示對話框
     */
    public void showDialog(String message, String error, DialogType dialogType) {
        // Returns without touching dialogType while the activity is finishing, so no dialog opens
        // on a closing window.
        if (isFinishing()) {
            return;
        }

        // Stored before the dialog is built, so the listener reads the type of the dialog now on
        // screen.
        this.dialogType = dialogType;
        CommonDialog dialog = null;
        switch (dialogType) {
            // 驗證密碼錯誤
            case PASSWORD_ERROR:
                // 註冊失敗
            case REGISTER_ERROR:
                // 一般錯誤
            case ERROR:
                // The three error types share a single-button dialog; onSingleClick decides by
                // type whether that button also leaves.
                dialog = createDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleText(message);
                dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
                dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
                        R.drawable.common_selector_btn_black);
                dialog.setListener(dialogListener);
                break;
            // 註冊中確定取消註冊離開
            case EXIT:
                dialog = createDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleText(message);
                // EXIT puts leave on the left and continue on the right, matching onLeftClick and
                // onRightClick.
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setLeftButtonImage(R.drawable.system_common_btn_02word_spacing_leave,
                        R.drawable.common_selector_btn_black);
                dialog.setRightButtonImage(R.drawable.system_common_btn_02word_spacing_continue,
                        R.drawable.common_selector_btn_black);
                dialog.setListener(dialogListener);
                break;
            // 重置註冊資料
            case RESET:
                dialog = createDialog(this, CommonDialog.Style.SINGLE);
                dialog.setTitleText(message);
                dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
                dialog.setLeftButtonImage(R.drawable.system_common_btn_02word_spacing_cancel,
                        R.drawable.common_selector_btn_black);
                dialog.setRightButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
                        R.drawable.common_selector_btn_black);
                dialog.setListener(dialogListener);
                break;
            default:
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
     * 點擊手機退回鍵彈出對話框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit confirmation; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(getString(R.string.dialog_message_exitRegister), null, DialogType.EXIT);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 接收FB 登入回傳資料
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if session is invalid, abort process.
        if (isSessionInvalid()) {
            return;
        }

        if (requestCode != this.requestCode) {
            // Facebook 登入資料
            // 透過CallbackManager，將登入回傳結果回傳Facebook 做處理
            CallbackManager callbackManager = CallbackManager.Factory.create();
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            // Dismisses the progress that registerCallback left showing.
            dismissProgress();
            // 接收初始化設定回傳結果
            if (resultCode == RESULT_OK) {
                long flag = ModelHelper.getLong(GlobalModel.ProfileSettings.webLoginEventFlag);
                // isBit16Set wins: when both bits are set the request goes with 16L, and only a
                // lone isBit32Set gives 32L; either way the full flag is sent as the second
                // parameter.
                if (BitFlagUtil.isBit16Set(flag) == true
                        || BitFlagUtil.isBit32Set(flag) == true) {
                    // 顯示Loading Image
                    showProgress();
                    // The progress shown above is dismissed by memberLoginCallback on both success
                    // and error.
                    GetMemberLoginEventGiftListRequest request
                            = new GetMemberLoginEventGiftListRequest(memberLoginCallback);
                    if (BitFlagUtil.isBit16Set(flag) == true) {
                        request.setParameter(16L, flag);
                    } else {
                        request.setParameter(32L, flag);
                    }
                    request.send();
                } else {
                    // 若無此活動直接進入遊戲主畫面
                    Intent intent = new Intent(FBProfileActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            } else {
                // A non-OK result logs out before the dialog opens; the dialog is ERROR, so its
                // button returns to PreloadActivity. The message is the error_message extra, or a
                // fixed string when no data came back.
                clearSessionAndLogout();
                if (data != null) {
                    showDialog(data.getStringExtra("error_message"), null, DialogType.ERROR);
                } else {
                    showDialog(getString(R.string.network_error_399_unknown_fail), null, DialogType.ERROR);
                }
            }
        }
    }

    /**
     * 登入遊戲大廳失敗，清空 Session 資料並 Logout
     */
    private void clearSessionAndLogout() {
        // Loads the model before nulling cacheCode, then sends a logout request and logs out of
        // the SDK.
        ModelHelper.getLoadedModel();
        ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, null);
        new DoLogoutRequest().send();
        GDSDK.gamedreamerLogout(FBProfileActivity.this);
    }
}
