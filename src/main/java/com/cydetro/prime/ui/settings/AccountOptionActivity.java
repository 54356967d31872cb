/*
 * Account settings screen that fills its rows from the profile values held in ModelHelper and
 * sends taps to the password, nickname and phone-lock screens. A nickname chosen in
 * NickNameActivity returns through onActivityResult and is sent with EditMemberDetailDataRequest.
 * On status 0 the callback writes the name to ModelHelper and to the label. The dialogType field
 * is shared between showDialog and the one dialog callback, so confirming acts only for the
 * phone-lock hint. onResumed writes to phoneLockText, so it relies on bindViews having bound that
 * view during initData.
 */
package com.cydetro.prime.ui.settings;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.EditMemberDetailDataRequest;

/*
	設定>帳號設定 Activity
 */
public class AccountOptionActivity extends TopBarActivity {

	/**
	 * Refreshed on every resume; the click listener reads it to choose between the hint dialog and
	 * opening PhoneLockActivity.
	 */
	private boolean phoneLockEnabled;
	private TextView nicknameText, bindPhoneText;
	private RelativeLayout changePasswordButton, changeNicknameButton, phoneLockButton;
	private TextView phoneLockText;


	/**
	 * Matched in onActivityResult to pick out the result that NickNameActivity returns.
	 */
	private static final int REQUEST_CHANGE_NAME = 2;

	/**
	 * Holds the new name while the request is in flight; profileCallback saves and shows it only
	 * when it is non-null.
	 */
	private String tempNickName = null; // 暫存修改過後的暱稱

	// initialize dialog status
	private DialogType dialogType = DialogType.ERROR;

	/**
	 * PHONE_LOCK makes confirming open MyDataActivity and finish this screen; ERROR only closes
	 * the dialog.
	 */
	private enum DialogType { // message type
		PHONE_LOCK, ERROR
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_account_settings;
	}

	@Override
	protected void onResumed() {
		// Read on each resume, so coming back from PhoneLockActivity shows the current lock state.
		phoneLockEnabled = ModelHelper.getBoolean(GlobalModel.ProfileSettings.phoneLock);
		if (phoneLockEnabled) {
			phoneLockText.setText(Html.fromHtml(getString(R.string.settings_phonkLock_open)).toString());
		} else {
			phoneLockText.setText(Html.fromHtml(getString(R.string.settings_phonkLock_close)).toString());
		}
	}

	@Override
	protected void initData() {
		// set topbar
		initTopBar();
		// init page
		bindViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Ends result handling when the session is invalid, before the returned data is read.
		if (isSessionInvalid()) return;

		//變更暱稱
		if (requestCode == REQUEST_CHANGE_NAME && resultCode == RESULT_OK) {
			// A RESULT_OK result is expected to carry an Intent with the new name under the
			// "Nickname" extra.
			tempNickName = data.getStringExtra("Nickname");

			// Stays visible until profileCallback dismisses it, in onResult or in onError.
			AccountOptionActivity.this.showProgress(getString(R.string.progress_message_processing));

			EditMemberDetailDataRequest mRequest = new EditMemberDetailDataRequest(profileCallback);
			// Only the first argument carries data here; AddressActivity fills the name, address
			// and zone positions and passes 2 in the same integer slot.
			mRequest.setParameter(tempNickName, "", "", -999, "", "", "", "", "", "");
			mRequest.send();
		}
	}

	private void initTopBar(){
		// title
		setTitleRes(R.string.accountSettings_title);
		// 按鈕輸入”back”
		setBackTextRes(R.string.topbar_btn_back);
		// 動作跳轉
		setBackClickListener(itemClickListener);
		setNextVisible(false);
	}

	private void bindViews(){
		changeNicknameButton = (RelativeLayout) findViewById(R.id.accountSettings_btn_changeNickname);
		nicknameText = (TextView) findViewById(R.id.accountSettings_tv_nickname);
		changePasswordButton = (RelativeLayout) findViewById(R.id.accountSettings_btn_changePassword);
		bindPhoneText = (TextView) findViewById(R.id.accountSettings_tv_bindPhone);
		phoneLockButton = (RelativeLayout) findViewById(R.id.accountSettings_btn_phoneLock);
		phoneLockText = (TextView) findViewById(R.id.accountSettings_tv_phoneLock);

		// All three rows are filled straight from ModelHelper; no request is made to load them.
		nicknameText.setText(ModelHelper.getString(GlobalModel.ProfileSettings.nickname));

		// 只有 loginSource 為 1 時才能變更密碼
		if (ModelHelper.getInt(GlobalModel.ProfileSettings.loginSource) == 1) {
			changePasswordButton.setOnClickListener(itemClickListener);
		} else {
			// Other login sources get no password row and no listener for it.
			changePasswordButton.setVisibility(View.GONE);
		}
		changeNicknameButton.setOnClickListener(itemClickListener);
		phoneLockButton.setOnClickListener(itemClickListener);

		//資料現在直接取
		bindPhoneText.setText(ModelHelper.getString(GlobalModel.ProfileSettings.authMobile));

	}

	/**
	 * One listener serves the top-bar back button and all three rows, choosing the action by view
	 * id.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.topbar_btn_back) {
				finish();
			} else if (id == R.id.accountSettings_btn_changePassword) {
				Intent it = new Intent(AccountOptionActivity.this, ChangePasswordActivity.class);
				startActivity(it);
			} else if (id == R.id.accountSettings_btn_changeNickname) {
				Intent it = new Intent(AccountOptionActivity.this, NickNameActivity.class);
				// Started for a result so the chosen name comes back through onActivityResult with
				// REQUEST_CHANGE_NAME.
				startActivityForResult(it, REQUEST_CHANGE_NAME);
			} else if (id == R.id.accountSettings_btn_phoneLock) {
				String authMobile = ModelHelper.getString(GlobalModel.ProfileSettings.authMobile);
				String identity = ModelHelper.getString(GlobalModel.ProfileSettings.identity);
				// Opens the lock screen directly when both the bound mobile and the identity are
				// non-empty and the identity is not exactly four spaces. For example, an identity
				// of "    " falls to the else branch.
				if (authMobile != null && identity != null && authMobile.length()>0 && identity.length()>0
						&& !identity.equals("    ")) {
					Intent it = new Intent(AccountOptionActivity.this, PhoneLockActivity.class);
					startActivity(it);
				} else {
					// The profile lacks a mobile or identity: if the lock is on, only the hint
					// dialog is shown; if it is off, the lock screen opens anyway.
					if (phoneLockEnabled) {
						showDialog(getString(R.string.accountSettings_closePhoneLockHint), null,
								DialogType.PHONE_LOCK);
					} else {
						Intent it = new Intent(AccountOptionActivity.this, PhoneLockActivity.class);
						startActivity(it);
					}
				}
			}
		}
	};

	protected void showDialog(String msg, String title, DialogType type) {
		// Showing a dialog on an activity that is already finishing is avoided by returning early.
		if (isFinishing()) return;

		// Set before the dialog opens so that dialogCallback.onConfirm knows which kind of message
		// it is closing.
		dialogType = type;
		CommonDialog dialog = createDialog(AccountOptionActivity.this, CommonDialog.Style.SINGLE);

		dialog.setTitleText(msg);
		dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
		dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
				R.drawable.common_selector_btn_black);

		dialog.setListener(dialogCallback);
		dialog.show();
	}

	// CommonDialog的callback
	private CommonDialog.OnConfirmListener dialogCallback = new CommonDialog.OnConfirmListener() {

		@Override
		public void onCancel() {// cancel
			dismissDialog();
		}

		@Override
		public void onClose() {
			dismissDialog();
		}

		@Override
		public void onConfirm() {
			// Dismissed first, then PHONE_LOCK leads on to MyDataActivity and this screen
			// finishes.
			dismissDialog();
			if (dialogType == DialogType.PHONE_LOCK) {
				// 確定關閉該功能
				Intent it = new Intent(AccountOptionActivity.this, MyDataActivity.class);
				startActivity(it);
				finish();
			}

		}

	};

	// 變更個人資料 Callback
	private EditMemberDetailDataRequest.EditMemberDetailDataListener profileCallback = new EditMemberDetailDataRequest.EditMemberDetailDataListener() {

		@Override
		public void onResult(int statusCode, String message) {
			dismissProgress();
			
			// Status 0 means success; any other code shows the server message in an ERROR dialog.
			if (statusCode == 0) {
				// set nickname text
				// 收到訊息，設定新資料
				if (tempNickName != null) {
					Toast.makeText(AccountOptionActivity.this, getString(R.string.settings_ok), Toast.LENGTH_SHORT).show();
					// Written to the model as well as the label, so other screens that read
					// ModelHelper see the new name.
					ModelHelper.setString(GlobalModel.ProfileSettings.nickname, tempNickName);
					nicknameText.setText(tempNickName);
				}
			} else {
				showDialog(message, null, DialogType.ERROR);
			}
		}

		@Override
		public void onError(String message) {
			// Transport failures are logged remotely and then shown to the user just like a
			// non-zero status.
			RemoteLogger.error("receive change profile response Error:\n" + message);
			// error message
			dismissProgress();
			showDialog(message, null, DialogType.ERROR);
		}
	};

}
