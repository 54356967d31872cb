/*
 * Lets the user change their password through three fields (current, new and confirmation) that
 * share one text watcher, so every keystroke in any field re-checks all three and recomputes their
 * hint texts. The current and new passwords go through the same rule chain in validatePassword,
 * while the confirmation only has to equal the new password. updateSubmitState enables the top
 * bar's next button only while all three valid flags are true. Pressing next sends an
 * EditPassWordRequest, and its listener reports the outcome in a single-button dialog. The
 * dialogType field passes the kind of dialog shown to the confirm handler, which closes the screen
 * only after a successful change.
 */
package com.cydetro.prime.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.bank.WebViewActivity;
import com.cydetro.prime.ui.common.CommonDialog;

import java.util.Locale;
import java.util.regex.Pattern;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.EditPassWordRequest;

public class ChangePasswordActivity extends TopBarActivity {
	private EditText passwordInput = null;
	private EditText newPasswordInput = null;
	private EditText checkPasswordInput = null;
	private ImageView passwordClearIcon = null;
	private ImageView newPasswordClearIcon = null;
	private ImageView checkPasswordClearIcon = null;
	private TextView passwordHintView = null;
	private TextView newPasswordHintView = null;
	private TextView checkPasswordHintView = null;
	private TextView ruleLinkView = null;

	/**
	 * Kind of dialog on screen, set by showDialog and read by dialogListener.onConfirm to decide
	 * whether confirming closes the activity.
	 */
	private DialogType dialogType = DialogType.FINISH;

	/**
	 * Results of the latest check for each field, recomputed together on every text change; all
	 * three must be true before the next button is enabled.
	 */
	private boolean passwordValid = false;
	private boolean newPasswordValid = false;
	private boolean checkPasswordValid = false;
	/**
	 * Set once a field has held text, so an empty-field hint appears only after the user clears a
	 * field, not while the screen first opens with every field empty.
	 */
	private boolean passwordEdited = false;
	private boolean newPasswordEdited = false;
	private boolean checkPasswordEdited = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_password;
	}

	@Override
	protected void initData() {
		initTopBar();
		bindViews();
	}

	private void initTopBar() {
		setTitleRes(R.string.accountSettings_changePassword);
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(clickListener);
		setNextIcon(R.drawable.common_selector_top_btn_yellow_store);
		setNextClickListener(clickListener);
		// Starts disabled because all fields are empty; updateSubmitState toggles the button and
		// its listener afterwards.
		setNextEnabled(false);
	}

	private void bindViews() {
		passwordInput = (EditText) findViewById(R.id.changePassword_et_password);
		passwordInput.requestFocus();
		// The same watcher is added to all three inputs, so a change in one also re-validates the
		// others; for example, editing the new password re-runs the confirmation match.
		passwordInput.addTextChangedListener(passwordTextWatcher);

		newPasswordInput = (EditText) findViewById(R.id.changePassword_et_newPassword);
		newPasswordInput.addTextChangedListener(passwordTextWatcher);

		checkPasswordInput = (EditText) findViewById(R.id.changePassword_et_checkPassword);
		checkPasswordInput.addTextChangedListener(passwordTextWatcher);

		passwordClearIcon = (ImageView) findViewById(R.id.changePassword_iv_password);
		passwordClearIcon.setOnClickListener(clickListener);
		// Clear icons stay hidden until their field has text; the watcher shows and hides them
		// from then on.
		passwordClearIcon.setVisibility(View.GONE);
		newPasswordClearIcon = (ImageView) findViewById(R.id.changePassword_iv_newPassword);
		newPasswordClearIcon.setOnClickListener(clickListener);
		newPasswordClearIcon.setVisibility(View.GONE);
		checkPasswordClearIcon = (ImageView) findViewById(R.id.changePassword_iv_checkPassword);
		checkPasswordClearIcon.setOnClickListener(clickListener);
		checkPasswordClearIcon.setVisibility(View.GONE);
		passwordHintView = (TextView) findViewById(R.id.changePassword_tv_passwordHint);
		newPasswordHintView = (TextView) findViewById(R.id.changePassword_tv_newPasswordHint);
		checkPasswordHintView = (TextView) findViewById(R.id.changePassword_tv_checkPasswordHint);

		ruleLinkView = (TextView) findViewById(R.id.changePassword_tv_rule);
		ruleLinkView.setOnClickListener(clickListener);
	}

	/**
	 * Compares the confirmation to the new password exactly, case included, unlike
	 * validatePassword, which lowercases its input.
	 */
	private boolean passwordsMatch() {
		String newPassword = newPasswordInput.getText().toString();
		String confirmPassword = checkPasswordInput.getText().toString();
		return confirmPassword.equals(newPassword);
	}

	/**
	 * Applies the rules in a fixed order, writes the hint for the first one that fails and returns
	 * false; only a password passing all five gets an empty hint and true. Both the password and
	 * the stored account are lowercased first, so the account check ignores case. For example,
	 * 'abc12' stops at the length rule, while '123456' passes length but fails the letter rule.
	 */
	private boolean validatePassword(String password, TextView hintView) {
		password = password.toLowerCase(Locale.getDefault());
		String email = ModelHelper.getString(GlobalModel.ProfileSettings.account).toLowerCase(Locale.getDefault());

		// 1. 至少 6 個字
		if (password.length() < 6) {
			hintView.setText(R.string.profile_hint_tooShort);
			return false;
		}

		// 2. 必須包含英文字母
		if (!hasLetter(password)) {
			hintView.setText(R.string.profile_hint_haveOneMoreLetter);
			return false;
		}

		// 3. 不能包含 email 或手機號碼
		if (containsSubstring(password, email) || containsSubstring(password, ModelHelper.getString(GlobalModel.ProfileSettings.authMobile))) {
			hintView.setText(R.string.profile_hint_haveSameString);
			return false;
		}

		// 4. 至少包含 4 個不同字元
		if (!hasFourDistinctChars(password)) {
			hintView.setText(R.string.profile_hint_passwordFormatError);
			return false;
		}

		// 5. 不能包含 5 個連續字元
		if (hasConsecutiveSequence(password)) {
			hintView.setText(R.string.profile_hint_consecutiveError);
			return false;
		}

		hintView.setText("");
		return true;
	}

	/**
	 * Only ASCII a-z and A-Z count as letters; digits, symbols and non-Latin letters do not
	 * satisfy this rule.
	 */
	private boolean hasLetter(String str) {
		Pattern pattern = Pattern.compile("[a-zA-Z]");
		return pattern.matcher(str).find();
	}

	private boolean containsSubstring(String str, String sub) {
		if (sub == null || sub.length() == 0) {
			return false;
		} else {
			return str.indexOf(sub) >= 0;
		}
	}

	/**
	 * Records up to four distinct characters in chars and returns true as soon as the fourth is
	 * found, so the array never overflows. Reads charAt(0) unconditionally and needs a non-empty
	 * string; validatePassword only calls it after the length check. For 'aaabbb' only a and b are
	 * seen and it returns false; for 'aabbcd' it returns true on reaching d.
	 */
	private boolean hasFourDistinctChars(String str) {
		str = str.toLowerCase(Locale.getDefault());

		int distinctCount = 1;
		int MAX_COUNT = 4;
		int[] chars = new int[MAX_COUNT];
		chars[0] = str.charAt(0);

		for (int i = 1; i < str.length(); i++) {
			boolean isDup = false;
			for (int j = 0; j < distinctCount; j++) {
				if (str.charAt(i) == chars[j]) {
					isDup = true;
					break;
				}
			}
			if (!isDup) {
				chars[distinctCount] = str.charAt(i);
				distinctCount++;

				if (distinctCount == MAX_COUNT) return true;
			}
		}

		return false;
	}

	/**
	 * Slides a five-character window along the string and returns true when the character codes
	 * fall or rise by exactly one at every step. The bound length - 4 keeps i + 4 inside the
	 * string; a six-character password has windows at i = 0 and 1. For 'xabcdey' the window
	 * 'abcde' matches the rising case, and '54321a' matches the falling case at i = 0.
	 */
	private boolean hasConsecutiveSequence(String str) {
		str = str.toLowerCase(Locale.getDefault());

		int MAX_COUNT = 5;
		for (int i = 0; i < (str.length() - (MAX_COUNT - 1)); i++) {
			// 1. 遞減順序
			if (str.charAt(i) == (str.charAt(i + 1) + 1) &&
				str.charAt(i + 1) == (str.charAt(i + 2) + 1) &&
				str.charAt(i + 2) == (str.charAt(i + 3) + 1) &&
				str.charAt(i + 3) == (str.charAt(i + 4) + 1)
				) {
				return true;
			}

			// 2. 遞增順序
			if (str.charAt(i) == (str.charAt(i + 1) - 1) &&
				str.charAt(i + 1) == (str.charAt(i + 2) - 1) &&
				str.charAt(i + 2) == (str.charAt(i + 3) - 1) &&
				str.charAt(i + 3) == (str.charAt(i + 4) - 1)
			) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Clearing the next listener as well as disabling the button means a tap cannot start a
	 * request while any field is invalid.
	 */
	private void updateSubmitState() {
		if (passwordValid && newPasswordValid && checkPasswordValid) {
			setNextEnabled(true);
			setNextClickListener(clickListener);
		} else {
			setNextEnabled(false);
			setNextClickListener(null);
		}
	}

	private TextWatcher passwordTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (passwordInput.getText().toString().length() > 0) {
				passwordEdited = true;
				passwordValid = false;
				passwordClearIcon.setVisibility(View.VISIBLE);
				passwordValid = validatePassword(passwordInput.getText().toString(), passwordHintView);
			} else {
				if (passwordEdited) {
					passwordHintView.setText(R.string.profile_hint_passwordCanNotBeEmpty);
				}
				passwordValid = false;
				passwordClearIcon.setVisibility(View.GONE);
			}

			if (newPasswordInput.getText().toString().length() > 0) {
				newPasswordEdited = true;
				newPasswordValid = false;
				newPasswordClearIcon.setVisibility(View.VISIBLE);
				newPasswordValid = validatePassword(newPasswordInput.getText().toString(), newPasswordHintView);
			} else {
				if (newPasswordEdited) {
					// An emptied new-password field shows the general new-password hint rather
					// than an empty-field message.
					newPasswordHintView.setText(R.string.changePassword_newPasswordHint);
				}
				newPasswordValid = false;
				newPasswordClearIcon.setVisibility(View.GONE);
			}

			if (checkPasswordInput.getText().toString().length() > 0) {
				checkPasswordEdited = true;
				checkPasswordValid = false;
				checkPasswordClearIcon.setVisibility(View.VISIBLE);
				// The confirmation is only compared with the new password; the password rules
				// reach it through newPasswordValid.
				if (passwordsMatch()) {
					checkPasswordHintView.setText("");
					checkPasswordValid = true;
				} else {
					checkPasswordHintView.setText(R.string.profile_hint_checkPasswordError);
					checkPasswordValid = false;
				}
			} else {
				if (checkPasswordEdited) {
					checkPasswordHintView.setText(R.string.profile_hint_checkCanNotBeEmpty);
				}
				checkPasswordValid = false;
				checkPasswordClearIcon.setVisibility(View.GONE);
			}

			updateSubmitState();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.changePassword_iv_password) {
				// Setting empty text fires the watcher, which hides this icon, clears the valid
				// flag and shows the empty-field hint.
				passwordInput.setText("");
			} else if (id == R.id.changePassword_iv_newPassword) {
				newPasswordInput.setText("");
			} else if (id == R.id.changePassword_iv_checkPassword) {
				checkPasswordInput.setText("");
			} else if (id == R.id.changePassword_tv_rule) {
				// The rules page is a bundled asset, opened in WebViewActivity with title and url
				// extras.
				Uri resourceUri = Uri.parse("file:///android_asset/password_rule.html");
				Intent i = new Intent(ChangePasswordActivity.this, WebViewActivity.class);
				i.putExtra("title", getString(R.string.profile_passwordRule_link));
				i.putExtra("url", resourceUri.toString());
				startActivity(i);
			} else if (id == R.id.topbar_btn_back) {
				finish();
			} else if (id == R.id.topbar_btn_next) {
				//就真的改
				showProgress(getString(R.string.progress_message_processing));
				// Sends the current and new passwords as typed; responseListener dismisses the
				// progress shown above on either outcome.
				EditPassWordRequest request = new EditPassWordRequest(responseListener);
				request.setParameter(passwordInput.getText().toString(), newPasswordInput.getText().toString());
				request.send();
			}

		}
	};

	private CommonDialog.OnConfirmListener dialogListener = new CommonDialog.OnConfirmListener() {
		@Override
		public void onConfirm() {
			// Only the success dialog closes the activity on confirm; an error dialog just goes
			// away, so the user can try again.
			dismissDialog();
			//確認
			if (dialogType == DialogType.FINISH) {
				finish();
			}
		}

		@Override
		public void onCancel() {
			dismissDialog();
		}

		@Override
		public void onClose() {
			dismissDialog();
		}
	};

	private EditPassWordRequest.EditPassWordListener responseListener = new EditPassWordRequest.EditPassWordListener() {
		@Override
		public void onResult(int statusCode, String message) {
			dismissProgress();
			// A status code of 0 means success; any other code shows the server's message as the
			// dialog title.
			if (statusCode == 0) {
				//通知更改成功
				showDialog(getString(R.string.changePassword_finish), null, DialogType.FINISH);
			} else {
				//通知更改失敗
				showDialog(message, null, DialogType.ERROR);
			}
		}

		@Override
		public void onError(String error) {
			// A transport failure logs the raw error remotely but shows the user a generic network
			// message.
			RemoteLogger.error("receive change profile response Error:\n" + error);
			dismissProgress();
			showDialog(getString(R.string.network_unavailiable), null, DialogType.ERROR);
		}
	};


	/**
	 * Does nothing once the activity is finishing, so a late response cannot open a dialog on a
	 * closing screen. Both enum values reach the same single-button dialog, so dialog is always
	 * set before show.
	 */
	protected void showDialog(String title, String message, DialogType messageType) {
		if (isFinishing()) return;

		dialogType = messageType;

		CommonDialog dialog = null;
		switch (messageType) {
			case FINISH:
			case ERROR:
				dialog = createDialog(this, CommonDialog.Style.SINGLE);
				dialog.setTitleText(title);
				dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
				dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);

				dialog.setListener(dialogListener);
				break;
		}

		dialog.show();

	}

	/**
	 * FINISH closes the activity when its dialog is confirmed; ERROR only dismisses the dialog.
	 */
	private enum DialogType {FINISH, ERROR}
}
