/*
 * Runs the phone-lock verification screen. Try-again sends MobileLockAuthenticateRequest and, on
 * success, fills the code field with the returned data. Submit sends the typed code through
 * DoLockAuthenticateCheckRequest. After that result arrives, PhoneLockStatusRequest reloads the
 * lock state into GlobalModel. Every outcome is shown in a single-button dialog, and dialogType
 * decides whether confirming it closes the screen.
 */
package com.cydetro.prime.ui.settings;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoLockAuthenticateCheckRequest;
import sgt.utils.website.request.MobileLockAuthenticateRequest;
import sgt.utils.website.request.PhoneLockStatusRequest;

public class PhoneLockActivity extends TopBarActivity {
	
	private TextView sectionText;
	private CustomButton tryAgainButton;
	private EditText codeField;
	private CustomButton submitButton;
	
	private enum DialogType {FINISH, ERROR, MESSAGE};
	/**
	 * Written by showDialog and by statusCallback, and read when the dialog is confirmed.
	 */
	private DialogType dialogType = DialogType.ERROR;
	
	@Override
	protected void initData() {
		initTopBar();
		initViews();
	}
	
	private void initTopBar() {
		setTitleRes(R.string.phoneLock_title);
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(clickListener);
		setNextVisible(false);
	}
	
	private void initViews() {
		sectionText = (TextView) findViewById(R.id.phoneLock_tv_section3);
		tryAgainButton = (CustomButton) findViewById(R.id.phoneLock_btn_tryAgain);
		codeField = (EditText) findViewById(R.id.phoneLock_et_code);
		submitButton = (CustomButton) findViewById(R.id.phoneLock_btn_sumbit);
		
		sectionText.setText(Html.fromHtml(getString(R.string.phoneLock_section3)));
		tryAgainButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		codeField.addTextChangedListener(codeWatcher);
		
		// Submit stays disabled until codeWatcher sees at least four characters.
		submitButton.setEnabled(false);
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.topbar_btn_back:
					finish();
					break;
					
				case R.id.phoneLock_btn_tryAgain:
					showProgress(getString(R.string.progress_message_processing));
					new MobileLockAuthenticateRequest(tryAgainCallback).send();
					break;
					
				case R.id.phoneLock_btn_sumbit:
					showProgress(getString(R.string.progress_message_processing));
					// The field text is sent exactly as typed.
					String code = codeField.getText().toString();
					DoLockAuthenticateCheckRequest request = new DoLockAuthenticateCheckRequest(submitCallback);
					request.setParameter(code);
					request.send();
					break;
			}
		}
	};
	
	private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			// Four or more characters enable submit, e.g. "123" keeps it disabled and "1234"
			// enables it.
			if (codeField.getText().toString().length() > 0) {
				if (codeField.getText().toString().length()>= 4) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			} else {
				submitButton.setEnabled(false);
			}
		}
	};
	
	private MobileLockAuthenticateRequest.MobileLockAuthenticateListener tryAgainCallback =
			new MobileLockAuthenticateRequest.MobileLockAuthenticateListener() {
		@Override
		public void onAuthenticated(int status, String message, String data) {
			// Status 0 counts as success; any other status shows the server message as an error.
			if (status == 0) {
				dismissProgress();
				showDialog(getString(R.string.accountSettings_sendHint), null, DialogType.MESSAGE);
				// Setting the text runs codeWatcher, which enables submit if the returned data has
				// four or more characters.
				codeField.setText(data);
				tryAgainButton.setTextSrc(R.drawable.system_common_btn_15word_nonewsletter);
			} else {
				dismissProgress();
				showDialog(message, null, DialogType.ERROR);
			}
		}
		
		@Override
		public void onError(String errorMessage) {
			dismissProgress();
			showDialog(errorMessage, null, DialogType.ERROR);
		}
	};
	
	private DoLockAuthenticateCheckRequest.DoLockAuthenticateCheckListener submitCallback =
			new DoLockAuthenticateCheckRequest.DoLockAuthenticateCheckListener() {
		@Override
		public void onResult(int status, String message) {
			// Status 0 shows a FINISH dialog, so confirming it closes the screen; any other status
			// shows an error dialog.
			if (status == 0) {
				dismissProgress();
				showDialog(message, null, DialogType.FINISH);
			} else {
				dismissProgress();
				showDialog(message, null, DialogType.ERROR);
			}
			// The lock status is reloaded after either result, but not when the request itself
			// fails in onError.
			new PhoneLockStatusRequest(statusCallback).send();
		}
		
		@Override
		public void onError(String errorMessage) {
			dismissProgress();
			showDialog(errorMessage, null, DialogType.ERROR);
		}
	};
	
	private PhoneLockStatusRequest.PhoneLockStatusListener statusCallback =
			new PhoneLockStatusRequest.PhoneLockStatusListener() {
		@Override
		public void onStatus(int status, String data, boolean isPhoneLock) {
			if (status == 0) {
				// The stored flag is updated only when it differs, and the change sets FINISH.
				// Confirming whichever dialog is open at that point then closes the screen, even
				// one shown as an error.
				if (ModelHelper.getBoolean(GlobalModel.ProfileSettings.phoneLock) != isPhoneLock) {
					ModelHelper.setBoolean(GlobalModel.ProfileSettings.phoneLock, isPhoneLock);
					dialogType = DialogType.FINISH;
				}
			} else {
				// A non-zero status is only logged; the stored flag is left untouched.
				RemoteLogger.error("receive get phone lock status list response Error:\n"
						+ data);
			}
		}
		
		@Override
		public void onError(String error) {
			RemoteLogger.error("receive get phone lock status list response Error:\n"
					+ error);
		}
	};
	
	protected void showDialog(String title, String items, DialogType dialogType) {
        // While finishing, no dialog is shown and dialogType is left unchanged.
        if (isFinishing()) {
            return;
        }
        
        // Stored so that onConfirm knows whether to finish the activity.
        this.dialogType = dialogType;
        
        CommonDialog dialog = createDialog(this, CommonDialog.Style.SINGLE);
        dialog.setTitleText(title);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);	// 單按鈕
        dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,	// 確定
        		R.drawable.common_selector_btn_black);
        dialog.setListener(dialogListener);
        dialog.show();
    }
	
	private CommonDialog.OnConfirmListener dialogListener = new CommonDialog.OnConfirmListener() {
		@Override
		public void onRightClick() {
			// The side buttons only dismiss the dialog; finishing is decided in onConfirm.
			dismissDialog();
		}
		
		@Override
		public void onLeftClick() {
			dismissDialog();
		}
		
		@Override
		public void onConfirm() {
			dismissDialog();	
			// Only FINISH closes the screen; ERROR and MESSAGE just dismiss the dialog.
			if (dialogType == DialogType.FINISH) {
				finish();
			}
		}
	};
	
	// Layout ID
	@Override
	protected int getLayoutId() {
		return R.layout.activity_phone_lock;
	}
	
	@Override
	protected void onDestroyed() { }

}	// END of PhoneLockActivity
