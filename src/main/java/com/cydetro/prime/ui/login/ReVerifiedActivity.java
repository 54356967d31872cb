/*
 * Runs a phone re-verification screen. On creation it asks for a code to be sent; the code the
 * user types is then checked with DoReAuthenticateCheckRequest. Every callback dismisses the
 * progress indicator and shows a one-button dialog, tagging it with a DialogType stored in
 * dialogType. Confirming a FINISH dialog sets RESULT_OK and closes the screen, which LoginActivity
 * receives as request code 300; the back button finishes without setting a result.
 */
package com.cydetro.prime.ui.login;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;

import sgt.utils.website.request.DoReAuthenticateCheckRequest;
import sgt.utils.website.request.ReMobileAuthenticateRequest;

public class ReVerifiedActivity
    extends TopBarActivity
{
  private TextView sectionTextView;
  private CustomButton tryAgainButton;
  private EditText codeInput;
  private CustomButton submitButton;

  /**
   * Overwritten by each showDialog call and read when that dialog is confirmed, so it always
   * describes the dialog most recently shown.
   */
  private DialogType dialogType = DialogType.ERROR;

  //-----------------------------------//
  // setup UI
  //-----------------------------------//

  @Override protected int getLayoutId()
  {
    return R.layout.activity_phone_lock;
  }

  @Override protected void initData()
  {
    // The first code request goes out as soon as the screen is created, with progress shown until
    // resendCallback answers.
    this.showProgress(getString(R.string.progress_message_processing));
    new ReMobileAuthenticateRequest(resendCallback).send();

    this.initTopBar();
    this.bindViews();
  }

  private void initTopBar()
  {
    this.setTitleRes(R.string.reverified_title);
    this.setBackTextRes(R.string.topbar_btn_back);
    this.setBackClickListener(this.clickListener);
    this.setNextVisible(false);
  }

  private void bindViews()
  {
    this.sectionTextView = ((TextView)findViewById(R.id.phoneLock_tv_section3));
    this.tryAgainButton  = ((CustomButton)findViewById(R.id.phoneLock_btn_tryAgain));
    this.codeInput       = ((EditText)findViewById(R.id.phoneLock_et_code));
    this.submitButton    = ((CustomButton)findViewById(R.id.phoneLock_btn_sumbit));

    // The section string is parsed as HTML, so markup in the resource is rendered rather than
    // shown as text.
    this.sectionTextView.setText(Html.fromHtml(getString(R.string.phoneLock_section3)));
    this.tryAgainButton.setTextSrc(R.drawable.system_common_btn_15word_nonewsletter);

    this.tryAgainButton.setOnClickListener(this.clickListener);
    this.submitButton.setOnClickListener(this.clickListener);

    this.codeInput.addTextChangedListener(this.codeWatcher);

    // Stays disabled until codeWatcher sees at least 4 characters.
    this.submitButton.setEnabled(false);
  }

  @Override protected void onDestroyed() {}

  //-----------------------------------//
  // for internal operation & utility
  //-----------------------------------//

  protected void showDialog(String mainTextIn,String undelayedTextIn,DialogType typeIn){
    // Skipped once the activity is finishing. The type is stored before the dialog appears so that
    // its confirm handler can read it.
    if(this.isFinishing()) return;

    this.dialogType = typeIn;

    CommonDialog dialog = this.createDialog(this, CommonDialog.Style.SINGLE);
    dialog.setTitleText(mainTextIn);
    dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
    dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
    dialog.setListener(dialogCallback);
    dialog.show();
  }

  //-----------------------------------//
  // handle click event
  //-----------------------------------//

  private View.OnClickListener clickListener = new View.OnClickListener(){
    @Override
    public void onClick(View v){

      switch(v.getId()){
        case R.id.topbar_btn_back:
          finish();
          break;

        case R.id.phoneLock_btn_tryAgain:
        {
          showProgress(getString(R.string.progress_message_processing));

          // Resends through the same callback as the initial request, so the reply is handled
          // identically.
          new ReMobileAuthenticateRequest(resendCallback).send();
        } break;
        case R.id.phoneLock_btn_sumbit:
        {
          showProgress(getString(R.string.progress_message_processing));

          // The code is sent exactly as typed; codeWatcher has already required at least 4
          // characters.
          String code = ReVerifiedActivity.this.codeInput.getText().toString();
          DoReAuthenticateCheckRequest request = new DoReAuthenticateCheckRequest(verifyCallback);
          request.setParameter(code);
          request.send();
        } break;
      }
    }
  };

  //-----------------------------------//
  // handle validate data
  //-----------------------------------//

  private TextWatcher codeWatcher = new TextWatcher(){
    @Override public void onTextChanged(CharSequence s, int start, int before, int count){}
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
    @Override public void afterTextChanged(Editable s){

      // Enables submit for 4 or more characters: "123" keeps it disabled, while "1234" enables it.
      if(ReVerifiedActivity.this.codeInput.getText().toString().length()>0){
        if(ReVerifiedActivity.this.codeInput.getText().toString().length()>=4) {
          ReVerifiedActivity.this.submitButton.setEnabled(true);
        }else{
          ReVerifiedActivity.this.submitButton.setEnabled(false);
        }
      }else{
        ReVerifiedActivity.this.submitButton.setEnabled(false);
      }
    }
  };

  //-----------------------------------//
  // handle response data
  //-----------------------------------//

  private CommonDialog.OnConfirmListener dialogCallback = new CommonDialog.OnConfirmListener(){
    @Override public void onConfirm(){
      dismissDialog();

      // Only a FINISH dialog closes the screen; confirming ERROR or MESSAGE just dismisses it so
      // the user can retry.
      if(dialogType == DialogType.FINISH){
        Intent closeIntent = new Intent();
        setResult(RESULT_OK,closeIntent);
        finish();
      }
    }

    @Override public void onLeftClick() {
      dismissDialog();}

    @Override public void onRightClick() {
      dismissDialog();}
  };

  private ReMobileAuthenticateRequest.ReMobileAuthenticateListener resendCallback = new ReMobileAuthenticateRequest.ReMobileAuthenticateListener(){
    @Override public void onAuthenticated(int code, String message, String verifyCode) {

      // On code 0 the sent hint is shown and the returned verifyCode is written into codeInput,
      // which also runs codeWatcher and can enable submit.
      if(code == 0){
        dismissProgress();
        showDialog(getString(R.string.accountSettings_sendHint),null,DialogType.MESSAGE);

        codeInput.setText(verifyCode);
      }else{
        dismissProgress();
        showDialog(message,null,DialogType.ERROR);
      }
    }

    @Override public void onError(String errorMessage){
      dismissProgress();
      showDialog(errorMessage,null,DialogType.ERROR);
    }
  };

  private DoReAuthenticateCheckRequest.DoReAuthenticateCheckListener verifyCallback = new DoReAuthenticateCheckRequest.DoReAuthenticateCheckListener(){
    @Override public void onResult(int code, String message){

      // Code 0 shows the server message as FINISH, so confirming it returns RESULT_OK to the
      // caller; any other code shows it as ERROR and leaves the screen open.
      if(code == 0){
        dismissProgress();
        showDialog(message,null,DialogType.FINISH);
      }else{
        dismissProgress();
        showDialog(message,null,DialogType.ERROR);
      }
    }

    @Override public void onError(String errorMessage){
      dismissProgress();
      showDialog(errorMessage,null,DialogType.ERROR);
    }
  };

  // =========== enumeration ==========

  private enum DialogType
  {// type of dialog

    /**
     * FINISH makes the confirm handler set RESULT_OK and finish; ERROR and MESSAGE only dismiss.
     */
    FINISH,
    ERROR,
    MESSAGE
  }
}
