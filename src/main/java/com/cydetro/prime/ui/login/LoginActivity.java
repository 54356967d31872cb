/*
 * Runs the sign-in screen. Two text fields enable the submit button, and pressing it opens a
 * progress dialog whose show listener sends the login request. The login callback sends the user
 * to registration, hands off to InitializeActivity under request code 999, retries through a
 * relogin request, or shows a message dialog. The callbacks set shouldExitToPreload and
 * needReVerify, and dialogCallback reads them when the message is confirmed, either returning to
 * PreloadActivity or opening ReVerifiedActivity under request code 300. onActivityResult continues
 * from there: after re-verification it logs in again, and after initialization it uses the event
 * flags to choose between the gift screen and MainActivity.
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
import android.widget.TextView;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.receivers.NetworkConnectivityReceiver;
import com.cydetro.prime.ui.InitializeActivity;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.PreloadActivity;
import com.cydetro.prime.ui.activity.ReelGameActivity;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.util.BitFlagUtil;

import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.GiftListApi;
import sgt.utils.website.api.AppLoginApi;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoLoginRequest2;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.DoReloginRequest;
import sgt.utils.website.request.GetMemberLoginEventGiftListRequest;

public class LoginActivity
  extends TopBarActivity
{
  private EditText accountInput = null;
  private EditText passwordInput = null;
  private CustomButton submitButton = null;
  private ImageView clearAccountButton = null;
  private ImageView clearPasswordButton = null;
  private TextView retrievePasswordView = null;
  private TextView retrieveAccountView = null;
  /**
   * Taken from the launching intent's "code" extra. When it is non-empty, every login request
   * sends it with the device id instead of the typed account and password.
   */
  private String intentCode = null;
  /**
   * Recomputed on every edit by inputWatcher; submit is enabled only while this and passwordValid
   * are both true.
   */
  private boolean accountValid = false;
  private boolean passwordValid = false;
  /**
   * Set when a failure should end the screen; dialogCallback reads it so that confirming the
   * message dialog returns to PreloadActivity.
   */
  private boolean shouldExitToPreload = false;
  /**
   * Set by a login result of 15 or 16 so that confirming the message opens ReVerifiedActivity;
   * cleared when that activity's result arrives under request code 300.
   */
  private boolean needReVerify = false;

  /**
   * Attached to both inputs, so an edit in either field re-evaluates both. Each field needs at
   * least 6 characters: a 5-character password keeps submit disabled even when the account is
   * valid.
   */
  private TextWatcher inputWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){}

    @Override
    public void afterTextChanged(Editable s) {
      // Reset first so that a field shortened below the minimum loses its earlier valid state.
      accountValid = false;
      passwordValid = false;

      String account = accountInput.getText().toString();
      if(account.length()>0){
        // The clear icon and its click handler exist only while the field has text; an empty field
        // gets no drawable and no listener, so tapping the blank icon does nothing.
        clearAccountButton.setImageResource(R.drawable.system_input_box_close);
        clearAccountButton.setOnClickListener(clickListener);

        if(account.length()>=6){
          accountValid = true;
        }
      }else{
        clearAccountButton.setImageDrawable(null);
        clearAccountButton.setOnClickListener(null);
      }

      String password = passwordInput.getText().toString();
      if(password.length()>0){
        clearPasswordButton.setImageResource(R.drawable.system_input_box_close);
        clearPasswordButton.setOnClickListener(clickListener);

        if(password.length()>=6){
          passwordValid = true;
        }
      }else{
        clearPasswordButton.setImageDrawable(null);
        clearPasswordButton.setOnClickListener(null);
      }

      if(accountValid && passwordValid){
        submitButton.setEnabled(true);
      }else{
        submitButton.setEnabled(false);
      }
    }
  };

  @Override protected int getLayoutId()
  {
    return R.layout.activity_login;
  }

  @Override protected void initData()
  {
    RemoteLogger.debug("component LoginActivity","LoginActivity.onCreate ...");

    this.intentCode = getIntent().getStringExtra("code");
    this.initTopBar();
    this.bindViews();
  }

  /**
   * Sets the exit flag, then goes to PreloadActivity instead of simply closing.
   */
  @Override protected void finishActivity(){
    this.shouldExitToPreload = true;

    this.startActivity(new Intent(this,PreloadActivity.class));
    this.finish();
  }

  @Override
  public boolean onKeyDown(int keyCodeIn, KeyEvent eventIn) {
    if (keyCodeIn == KeyEvent.KEYCODE_BACK)
    {
      this.startActivity(new Intent(this,PreloadActivity.class));
      this.finish();
      return false;
    }

    return super.onKeyDown(keyCodeIn, eventIn);
  }

  /**
   * Shared by the top-bar back button, submit, both retrieve links and both clear icons,
   * dispatching on the view id.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Intent intent = null;
      switch (v.getId())
      {
      case R.id.topbar_btn_back:
        intent = new Intent(LoginActivity.this, PreloadActivity.class);
        startActivity(intent);
        finish();
        break;
      case R.id.login_btn_submit:
        // The request is not sent here. The progress dialog's show listener sends it, so the
        // request starts only once the dialog is on screen.
        showProgressDialog(getString(R.string.progress_message_connecting),loginShowListener);
        break;
      case R.id.login_tv_retrievePassword:
        intent = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
        // Request codes 0 and 1 reach the last branch of onActivityResult, which either returns to
        // PreloadActivity or clears both fields.
        startActivityForResult(intent, 0);
        break;
      case R.id.login_tv_retrieveAccount:
        intent = new Intent(LoginActivity.this, RetrieveAccountActivity.class);
        startActivityForResult(intent, 1);
        break;
      case R.id.login_iv_removeAccount:
        // Setting empty text runs inputWatcher, which hides this clear icon and disables submit
        // before focus moves back to the field.
        accountInput.setText("");
        accountInput.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(accountInput,InputMethodManager.SHOW_IMPLICIT);
        break;
      case R.id.login_iv_removePassword:
        passwordInput.setText("");
        passwordInput.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(passwordInput,InputMethodManager.SHOW_IMPLICIT);
        break;
      default:
        break;
      }
    }
  };

  private DialogInterface.OnShowListener loginShowListener = new DialogInterface.OnShowListener() {
    @Override public void onShow(DialogInterface dialog) {
      DoLoginRequest2 request = new DoLoginRequest2(loginCallback);

      // A null or empty intentCode uses the four-argument form with the typed credentials and a
      // fixed 1; otherwise only the code and device id are sent.
      if(intentCode==null || intentCode.length()==0) {
        request.setParameter(accountInput.getText().toString(), passwordInput.getText().toString(), 1, MyApp.getAndroidDeviceId());
      }else{
        request.setParameter(intentCode,MyApp.getAndroidDeviceId());
      }
      request.send(); }
  };

  private CommonDialog.OnConfirmListener dialogCallback = new CommonDialog.OnConfirmListener(){
    @Override public void onConfirm(){
      // The two flags are checked independently, so when both are set PreloadActivity is started
      // and then ReVerifiedActivity is started for request code 300.
      dismissDialog();
      if(shouldExitToPreload){
        Intent intent = new Intent(LoginActivity.this, PreloadActivity.class);
        startActivity(intent);
        finish();
      }
      if(needReVerify){
        Intent intent = new Intent(LoginActivity.this, ReVerifiedActivity.class);
        startActivityForResult(intent, 300);
      }
    }
  };

  private DoLoginRequest2.DoLoginListener loginCallback = new DoLoginRequest2.DoLoginListener(){
        @Override public void onResult(AppLoginApi.LoginResult result){
          // Result 1 records the login source. An unverified account (isVerified 0) goes to
          // RegisterActivity with the typed credentials; a verified one caches the returned code
          // and account, then runs InitializeActivity under request code 999.
          if(result.result ==1){
            ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource, 1);

            if(result.isVerified ==0) {
              Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
              intent.putExtra("is_register", false);
              intent.putExtra("account", accountInput.getText().toString());
              intent.putExtra("password", passwordInput.getText().toString());
              intent.putExtra("account_existed", true);
              startActivity(intent);
              finish();
              dismissProgress();
            }else {
              ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, result.code);
              ModelHelper.setString(GlobalModel.ProfileSettings.account, accountInput.getText().toString());
              // The progress dialog stays open in this branch; onActivityResult dismisses it when
              // request code 999 returns.
              hideKeyboard();
              Intent intentVerify = new Intent(LoginActivity.this, InitializeActivity.class);
              startActivityForResult(intentVerify, 999);
            }
          }else if(result.result ==7 || result.result ==19){
            DoReloginRequest request = new DoReloginRequest(fallbackLoginCallback);

            if(intentCode==null || intentCode.length()==0) {
              request.setParameter(accountInput.getText().toString(), passwordInput.getText().toString(), 1, MyApp.getAndroidDeviceId());
            }else{
              request.setParameter(intentCode,MyApp.getAndroidDeviceId());
            }
            request.send();
          }else if(result.result ==15 || result.result ==16){
            // Results 15 and 16 show the server message and set needReVerify, so confirming the
            // dialog leads to ReVerifiedActivity.
            dismissProgress();
            showMessageDialog(result.resultMessage,null);
            needReVerify = true;
          }else {
            // Any other result clears the cached code before showing the server message.
            ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, null);
            dismissProgress();
            showMessageDialog(result.resultMessage,null);
          }
        }

    @Override public void onError(String errorMessage){
      RemoteLogger.error("receive login response Error:\n"+errorMessage);

      String message = null;
      // An error text that does not start with "java.net." while the device reports a connection
      // is shown as an HTTP error. A java.net text, or no connection, shows the unavailable
      // message and sets shouldExitToPreload, so confirming returns to PreloadActivity.
      if(!errorMessage.startsWith("java.net.") && NetworkConnectivityReceiver.isNetworkConnected(LoginActivity.this)) {
        message = getString(R.string.network_error_500_http_error);
      }else{
        shouldExitToPreload = true;
        message = getString(R.string.network_unavailiable);
      }

      dismissProgress();
      showMessageDialog(message,null);
    }
  };

  /**
   * Handles the relogin response like loginCallback, except that it has no branch for 7 or 19:
   * those results fall into the generic failure branch and are not retried again.
   */
  private DoReloginRequest.DoReloginListener fallbackLoginCallback = new DoReloginRequest.DoReloginListener() {
    @Override
    public void onSuccess(AppLoginApi.LoginResult result) {
      if(result.result ==1){
        ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource,1);

        if(result.isVerified ==0) {
          Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
          intent.putExtra("is_register",false);
          intent.putExtra("account",accountInput.getText().toString());
          intent.putExtra("password",passwordInput.getText().toString());
          intent.putExtra("account_existed",true);
          startActivity(intent);
          finish();
          dismissProgress();
        }else {
          ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, result.code);
          ModelHelper.setString(GlobalModel.ProfileSettings.account, accountInput.getText().toString());
          hideKeyboard();
          Intent intentVerify = new Intent(LoginActivity.this, InitializeActivity.class);
          startActivityForResult(intentVerify, 999);
        }
      }else if(result.result ==15 || result.result ==16){
        dismissProgress();
        showMessageDialog(result.resultMessage,null);
        needReVerify = true;
      }else {
        ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, null);
        dismissProgress();
        showMessageDialog(result.resultMessage,null);
      }
    }

    @Override public void onError(String errorMessage){
      RemoteLogger.error("receive login response Error:\n"+errorMessage);

      String message = null;
      if(!errorMessage.startsWith("java.net.") && NetworkConnectivityReceiver.isNetworkConnected(LoginActivity.this)) {
        message = getString(R.string.network_error_500_http_error);
      }else{
        shouldExitToPreload = true;
        message = getString(R.string.network_unavailiable);
      }

      dismissProgress();
      showMessageDialog(message,null);
    }
  };

  /**
   * The back button routes through clickListener, which starts PreloadActivity and finishes this
   * screen.
   */
  private void initTopBar()
  {
    this.setTitleRes(R.string.login_title);
    this.setBackTextRes(R.string.topbar_btn_back);
    this.setBackClickListener(this.clickListener);
    this.setNextVisible(false);
  }

  private void bindViews()
  {
    this.accountInput = ((EditText)findViewById(R.id.login_et_account));
    this.passwordInput = ((EditText)findViewById(R.id.login_et_password));
    this.submitButton = ((CustomButton)findViewById(R.id.login_btn_submit));
    this.clearAccountButton = ((ImageView)findViewById(R.id.login_iv_removeAccount));
    this.clearPasswordButton = ((ImageView)findViewById(R.id.login_iv_removePassword));
    this.retrievePasswordView = ((TextView)findViewById(R.id.login_tv_retrievePassword));
    this.retrieveAccountView = ((TextView)findViewById(R.id.login_tv_retrieveAccount));

    // The watchers are attached before the account is prefilled below, so that setText runs
    // inputWatcher and sets the icon and submit state for the prefilled value.
    this.accountInput.addTextChangedListener(this.inputWatcher);
    this.passwordInput.addTextChangedListener(this.inputWatcher);

    // Remove close button of InputBox
    this.clearAccountButton.setImageDrawable(null);
    this.clearPasswordButton.setImageDrawable(null);

    this.submitButton.setOnClickListener(this.clickListener);
    // Starts disabled; only inputWatcher enables it, once both fields reach 6 characters.
    this.submitButton.setEnabled(false);

    this.retrievePasswordView.setOnClickListener(this.clickListener);
    this.retrieveAccountView.setOnClickListener(this.clickListener);

    this.accountInput.setText(getIntent().getStringExtra("Account"));
  }

  /**
   * Shows a one-button dialog whose confirm runs dialogCallback; nothing is shown once the
   * activity is finishing.
   */
  public void showMessageDialog(String mainTextIn,String undelayedTextIn)
  {
    if (this.isFinishing())
    {
      return;
    }
    final CommonDialog dialog = this.createDialog(this, CommonDialog.Style.SINGLE);
    dialog.setTitleText(mainTextIn);
    dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
    dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
    dialog.setListener(dialogCallback);
    dialog.show();
  }

  /**
   * Called only from the failed-initialization branch of onActivityResult. The logout request has
   * no listener, so its outcome is not observed here.
   */
  private void resetSession()
  {
    ModelHelper.getLoadedModel();
    new DoLogoutRequest().send();
  }

  private GetMemberLoginEventGiftListRequest.Listener memberEventCallback = new GetMemberLoginEventGiftListRequest.Listener() {
    @Override public void onSuccess(List<GiftListApi.GiftItem> giftItemListIn) {
      dismissProgress();

      boolean hasFreeGift  = false;
      int giftCash = 0;
      // The first item with giftType 4 and a positive gift is used. 500 of it is passed as
      // gift_bonus and the rest as gift_value: a gift of 1200 gives gift_value 700 and gift_bonus
      // 500.
      for(GiftListApi.GiftItem giftItem : giftItemListIn){
        if(giftItem.giftType == 4 && giftItem.gift>0){
          giftCash =  giftItem.gift - 500;
          hasFreeGift = true;
          break;
        }
      }

      // Without such an item, login ends in MainActivity, as it does on error.
      if(hasFreeGift) {
        Intent intent = new Intent(LoginActivity.this, ReelGameActivity.class);
        intent.putExtra("gift_value", giftCash);
        intent.putExtra("gift_bonus", 500);
        startActivity(intent);
        finish();
      }else{
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // These flags bring an existing MainActivity to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
      }
    }

    // A failed gift-list request still completes the login by opening MainActivity.
    @Override public void onError(String error) {
      RemoteLogger.warn("get member login event error\n"+error);
      dismissProgress();

      Intent intent = new Intent(LoginActivity.this, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
      finish();
    }
  };

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Nothing below runs once the session check reports invalid, including a pending re-verify or
    // initialization result.
    if (this.isSessionInvalid()) return;

    Intent intent = null;
    // Request code 300 returns from ReVerifiedActivity. The flag is cleared, and on RESULT_OK the
    // login is sent again with the same parameter rule; any other result just closes the progress
    // dialog.
    if(requestCode==300){
      this.needReVerify = false;
      this.dismissProgress();

      if (resultCode == RESULT_OK) {
        this.showProgress();
        DoLoginRequest2 loginRequest = new DoLoginRequest2(loginCallback);

        if (intentCode == null || intentCode.length() == 0) {
          loginRequest.setParameter(accountInput.getText().toString(),
              passwordInput.getText().toString(),
              1,
              MyApp.getAndroidDeviceId());
        } else {
          loginRequest.setParameter(intentCode, MyApp.getAndroidDeviceId());
        }
        loginRequest.send();

      }
    }else if(requestCode==999){

      this.dismissProgress();

      if (resultCode == RESULT_OK)
      {
        // If either bit helper reports set, the gift list is requested. 16L is passed whenever
        // isBit16Set is true, even if bit 32 is also set; otherwise 32L is passed.
        long eventFlag = ModelHelper.getLong(GlobalModel.ProfileSettings.webLoginEventFlag);

        if(BitFlagUtil.isBit16Set(eventFlag) || BitFlagUtil.isBit32Set(eventFlag)){
          this.showProgress();

          GetMemberLoginEventGiftListRequest memberRequest = new GetMemberLoginEventGiftListRequest(memberEventCallback);

          if(BitFlagUtil.isBit16Set(eventFlag)){
            memberRequest.setParameter(16L,eventFlag);
          }else{
            memberRequest.setParameter(32L,eventFlag);
          }
          memberRequest.send();
        }else{
          intent = new Intent(LoginActivity.this, MainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
          finish();
        }
      }
      else
      {
        // Initialization failed: the session is logged out and the exit flag is set, so confirming
        // the error (the "error_message" extra, or a generic string when no data is returned)
        // leads back to PreloadActivity.
        this.resetSession();
        this.shouldExitToPreload = true;
        if(data!=null) {
          this.showMessageDialog(data.getStringExtra("error_message"),null);
        }else{
          this.showMessageDialog(getString(R.string.network_error_399_unknown_fail),null);
        }
      }
    }else if(resultCode == RESULT_OK) {

      // Other request codes, such as 0 and 1 from the retrieve screens, land here on RESULT_OK;
      // the "is_back_to_preload" extra chooses between leaving for PreloadActivity and clearing
      // both fields.
      if(data.getBooleanExtra("is_back_to_preload",false)) {
        this.hideKeyboard();

        intent= new Intent(this, PreloadActivity.class);
        startActivity(intent);
        finish();

      }else{
        this.accountInput.setText("");
        this.passwordInput.setText("");
      }
    }
  }

  /**
   * Hides the soft keyboard only when some view holds focus, because its window token is needed.
   */
  private void hideKeyboard(){
    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if(getCurrentFocus()!=null){
      mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
}
