/*
 * Runs the phone-verification screen used both to register a new member and to bind a phone to an
 * existing or Facebook-sourced account. The member picks a country code and number, and a confirm
 * dialog leads to a progress dialog whose show event sends the SMS request. A successful reply
 * unlocks the code field and starts a one-second countdown for resending, and a code of 4 or more
 * characters enables the top-bar next button, which sends the code check. Success goes to a
 * profile screen, or logs in through GDSDK and DoLoginRequest, then InitializeActivity, then a
 * gift-list check that picks MainActivity or ReelGameActivity. The intent flags isRegister,
 * sourceId and accountExisted choose titles, request parameters and destinations. The dialogType
 * field, written by showDialog and read by dialogCallback, decides what each dialog button does.
 */
package com.cydetro.prime.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerLoginClickListener;
import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.receivers.NetworkConnectivityReceiver;
import com.cydetro.prime.ui.GuestLoginActivity;
import com.cydetro.prime.ui.InitializeActivity;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.PreloadActivity;
import com.cydetro.prime.ui.activity.ReelGameActivity;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.util.BitFlagUtil;
import com.cydetro.prime.util.CountryCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import sgt.utils.device.RemoteLogger;
import sgt.utils.validation.CodeValidator;
import sgt.utils.website.api.GiftListApi;
import sgt.utils.website.api.LoginApi;
import sgt.utils.website.api.AppLoginApi;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.DoAuthenticateCheckRequest;
import sgt.utils.website.request.DoLoginRequest;
import sgt.utils.website.request.DoLogoutRequest;
import sgt.utils.website.request.DoReloginRequest;
import sgt.utils.website.request.GetMemberLoginEventGiftListRequest;
import sgt.utils.website.request.MobileAuthenticateRequest;

/**
 * Supplies the layout id, initData, onDestroyed and finishActivity overrides for TopBarActivity,
 * and keeps all screen state in the fields below.
 */
public class RegisterActivity extends TopBarActivity {
	private EditText authCodeEdit = null;
	private EditText phoneNumberEdit = null;
	private EditText countryCodeEdit = null;
	private ImageView clearPhoneIcon = null;
	private ImageView clearCodeIcon = null;
	private RelativeLayout chooseCountryLayout = null;
	private TextView countryNameView = null;
	private CustomButton submitButton = null;

	/**
	 * Holds the type of the last dialog shown; a later showDialog overwrites it, and
	 * dialogCallback switches on it, so only one dialog's meaning is tracked at a time.
	 */
	private DialogType dialogType = DialogType.EXIT_REGISTER;
	/**
	 * Parsed from the country field without its plus sign when submit is pressed, so "+886" gives
	 * 886, and used for validation and the SMS request.
	 */
	private int countryCode = 0;
	/**
	 * Seconds left before a resend is allowed. countdownRunnable shows and decrements it each
	 * second and resets it to 60 at zero; a successful code check also resets it.
	 */
	private int countdownSeconds = 60;
	/**
	 * Each countdown that reaches zero uses one resend. When this reaches 0, after 99 countdowns,
	 * the submit button is left disabled with the try-later text.
	 */
	private int resendRemaining = 99;
	/**
	 * Set from the phone field on submit. For prefixes other than those in countryPrefixes,
	 * validatePhoneNumber strips one leading zero, and the senders add a "0" back.
	 */
	private String phoneNumber = "";
	/**
	 * Created on the thread building the activity and used only for countdownRunnable; onDestroyed
	 * drops any pending run.
	 */
	private Handler handler = new Handler();
	/**
	 * The test isRegister || (!accountExisted && sourceId == 2) recurs throughout (&& binds first)
	 * and selects the registration variant of titles, dialogs and request parameters.
	 */
	private boolean isRegister = false;
	private String account = null;
	private String password = null;
	/**
	 * Defaults to 1 when the intent has no source_id; the 2001 click path starts this screen with
	 * 2.
	 */
	private int sourceId = 1;
	private boolean accountExisted = false;
	/**
	 * Set when the SMS request replies with code 5; the code check then sends the reset flag plus
	 * account, and success logs in even when accountExisted is false.
	 */
	private boolean phoneVerified = false;
	/**
	 * Once true, textWatcher stops touching the phone, country and submit controls, leaving the
	 * submit button to the countdown.
	 */
	private boolean codeSent = false;
	private boolean countdownActive = false;
	/**
	 * hasSpecialCountryPrefix compares the whole country field text against these, so "+852"
	 * matches but "+8520" or "852" does not.
	 */
	private ArrayList<String> countryPrefixes = new ArrayList<String>();
	/**
	 * A fresh random value per activity instance. New-registration requests send it in both the
	 * device and account slots, and it is passed on to the profile screens.
	 */
	private String deviceUuid = null;
	/**
	 * Guards loginWithGamedreamer against running twice; bindRegisterCallback clears it for the
	 * re-verification path.
	 */
	private boolean loginStarted = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initData() {
		// Generated on every creation, so the new RegisterActivity started by the 2001 or 2201
		// clicks gets its own UUID.
		deviceUuid = UUID.randomUUID().toString();
		isRegister = getIntent().getBooleanExtra("is_register", false);
		sourceId = getIntent().getIntExtra("source_id", 1);
		account = getIntent().getStringExtra("account");
		password = getIntent().getStringExtra("password");
		accountExisted = getIntent().getBooleanExtra("account_existed", false);
		countdownActive = false;
		// Must come after the intent extras are read, because the title depends on isRegister,
		// accountExisted and sourceId.
		initTopBar();
		findViews();
		countryPrefixes.add("+65");
		countryPrefixes.add("+86");
		countryPrefixes.add("+853");
		countryPrefixes.add("+852");
	}

	@Override
	protected void onDestroyed() {
		// Stops the countdown so that no pending run touches the submit button after the screen is
		// gone.
		handler.removeCallbacks(countdownRunnable);
	}

	@Override
	protected void finishActivity() {
		// Leaves to PreloadActivity instead of returning to whatever screen opened this one.
		startActivity(new Intent(this, PreloadActivity.class));
		finish();
	}

	private void initTopBar() {
		// The registration title is used for plain registration or for source 2 without an
		// existing account; any other case is treated as phone binding.
		if (isRegister || !accountExisted && (sourceId == 2)) {
			setTitleRes(R.string.register_title);
		} else {
			setTitleRes(R.string.authenticate_title);
		}
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(clickListener);
		setNextIcon(R.drawable.common_selector_top_btn_yellow_next);
		// The next button stays disabled until textWatcher sees at least 4 characters in the code
		// field.
		setNextEnabled(false);
	}

	private void findViews() {
		authCodeEdit = (EditText) findViewById(R.id.register_et_authenticateCode);
		// The code field stays disabled until phoneCheckCallback enables it after the SMS request
		// succeeds.
		authCodeEdit.setEnabled(false);
		// All three fields share textWatcher, so an edit to any of them re-evaluates the submit,
		// next and clear controls.
		authCodeEdit.addTextChangedListener(textWatcher);
		phoneNumberEdit = (EditText) findViewById(R.id.register_et_phoneNumber);
		phoneNumberEdit.requestFocus();
		phoneNumberEdit.addTextChangedListener(textWatcher);
		countryCodeEdit = (EditText) findViewById(R.id.register_et_countryCode);
		countryCodeEdit.setEnabled(true);
		countryCodeEdit.addTextChangedListener(textWatcher);
		clearPhoneIcon = (ImageView) findViewById(R.id.register_iv_clearAndCheck);
		// Both clear icons start blank; textWatcher and phoneCheckCallback set their images and
		// listeners later.
		clearPhoneIcon.setImageDrawable(null);
		clearCodeIcon = (ImageView) findViewById(R.id.register_iv_clearCode);
		clearCodeIcon.setImageDrawable(null);
		chooseCountryLayout = (RelativeLayout) findViewById(R.id.register_rl_chooseCountry);
		chooseCountryLayout.setOnClickListener(clickListener);
		countryNameView = (TextView) findViewById(R.id.register_tv_chooseCountry);
		submitButton = (CustomButton) findViewById(R.id.register_btn_submit);
		submitButton.setEnabled(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the base class reports isSessionInvalid, results from child screens are ignored.
		if (isSessionInvalid()) {
			return;
		}
		switch (requestCode) {
		// Request 300 comes from ReVerifiedActivity, opened by the REVERIFIED dialog. On OK, an
		// existing account logs out and retries the GDSDK login, which bindRegisterCallback has
		// re-armed by clearing loginStarted; otherwise FBProfileActivity continues the flow.
		case 300:
			dismissProgress();
			if (resultCode == Activity.RESULT_OK) {
				showProgress();
				if (accountExisted) {
					new DoLogoutRequest().send();
					loginWithGamedreamer();
				} else {
					Intent intent = new Intent(this, FBProfileActivity.class);
					intent.putExtra("fb_uid", account);
					intent.putExtra("device_UUID", deviceUuid);
					startActivity(intent);
					finish();
				}
			}
			break;
		// Request 999 comes from GuestLoginActivity or InitializeActivity. When webLoginEventFlag
		// has bit 16 or bit 32 set, the gift list is requested with that bit, 16 winning if both
		// are set; otherwise MainActivity is brought to the front.
		case 999:
			dismissProgress();
			if (resultCode == Activity.RESULT_OK) {
				long bit = ModelHelper.getLong(GlobalModel.ProfileSettings.webLoginEventFlag);
				if (BitFlagUtil.isBit16Set(bit) || BitFlagUtil.isBit32Set(bit)) {
					showProgress();
					GetMemberLoginEventGiftListRequest request = new GetMemberLoginEventGiftListRequest(memberLoginCallback);
					if (BitFlagUtil.isBit16Set(bit)) {
						request.setParameter(16L, bit);
					} else {
						request.setParameter(32L, bit);
					}
					request.send();
				} else {
					Intent intent = new Intent(this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				}
			} else {
				// On failure, logoutAll clears the cached code and signs out of the server, GDSDK
				// and Facebook before showing an ERROR dialog whose button returns to
				// PreloadActivity.
				logoutAll();
				if (data != null) {
					showDialog(data.getStringExtra("error_message"), null, DialogType.ERROR);
				} else {
					showDialog(getString(R.string.network_error_399_unknown_fail), null, DialogType.ERROR);
				}
			}
			break;
		// Covers request 0, used by both the country picker and RetrievePasswordActivity, and
		// request 1 from RetrieveAccountActivity. Only a country-picker reply carries a "Country"
		// extra.
		default:
			if (resultCode == Activity.RESULT_OK) {
				String country = data.getStringExtra("Country");
				if (country == null) { // back from the sign-in dialog's retrieve links (requests 0 and 1):
					// the member logs in with what the SMS brought, as from PreloadActivity
					startActivity(new Intent(this, LoginActivity.class));
					finish();
					break;
				}
				// The reply is read as "name:code", so "Name:65" shows Name and sets the field to
				// "+65", which also fires textWatcher to recheck the submit button.
				String[] values = country.split(":");
				if (values != null) {
					countryNameView.setText(values[0]);
					countryCodeEdit.setText("+" + values[1]);
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is diverted to the matching exit dialog and super is not called for it, so the
		// screen is left only through that dialog's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((isRegister || !accountExisted && (sourceId == 2))) {
				showDialog(getString(R.string.dialog_message_exitRegister), null, DialogType.EXIT_REGISTER);
			} else {
				showDialog(getString(R.string.dialog_message_exitBindPhone), null, DialogType.EXIT_BIND_PHONE);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Sends the entered code in one of three shapes: after a code-5 reply, the reset flag
			// plus account; for registration, deviceUuid in both id slots; for binding, the
			// account and null. The progress stays up until authenticateCallback.
			case R.id.topbar_btn_next:
				showProgress(getString(R.string.progress_message_connecting));
				DoAuthenticateCheckRequest request = new DoAuthenticateCheckRequest(authenticateCallback);
				if (phoneVerified) {
					request.setmIsResetFb(true);
					request.setParameter(authCodeEdit.getText().toString(), deviceUuid, sourceId, deviceUuid,
							account);
				} else {
					if (isRegister || !accountExisted && (sourceId == 2)) {
						request.setParameter(authCodeEdit.getText().toString(), deviceUuid, sourceId, deviceUuid);
					} else {
						request.setParameter(authCodeEdit.getText().toString(), account, sourceId, null);
					}
				}
				request.send();
				break;
			case R.id.register_btn_submit:
				// substring(1) drops the plus sign that textWatcher keeps at the front. This case
				// also handles resend, because the countdown re-attaches clickListener to the same
				// button, so a resend repeats validation and the confirm dialog.
				countryCode = Integer.parseInt(countryCodeEdit.getText().toString().substring(1));
				phoneNumber = phoneNumberEdit.getText().toString();
				validatePhoneNumber();
				break;
			// These clear icons receive clickListener only while their field has text, through
			// textWatcher or phoneCheckCallback.
			case R.id.register_iv_clearAndCheck:
				phoneNumberEdit.setText("");
				break;
			case R.id.register_iv_clearCode:
				authCodeEdit.setText("");
				break;
			case R.id.register_rl_chooseCountry: {
				Intent intent = new Intent(RegisterActivity.this, CountrySelectActivity.class);
				// The picker replies on request 0, which the default branch of onActivityResult
				// parses.
				intent.putExtra("CountryList", CountryCodes.getCountryCodes());
				startActivityForResult(intent, 0);
				break;
			}
			case R.id.topbar_btn_back:
				// Same choice of exit dialog as the back key in onKeyDown.
				if ((isRegister || !accountExisted && (sourceId == 2))) {
					showDialog(getString(R.string.dialog_message_exitRegister), null, DialogType.EXIT_REGISTER);
				} else {
					showDialog(getString(R.string.dialog_message_exitBindPhone), null, DialogType.EXIT_BIND_PHONE);
				}
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// Until a code has been sent, the phone and country controls are recomputed from
			// scratch, starting with the submit button disabled.
			if (!codeSent) {
				submitButton.setEnabled(false);
				submitButton.setOnClickListener(null);
				if (phoneNumberEdit.getText().toString().length() > 0) {
					clearPhoneIcon.setImageResource(R.drawable.system_input_box_close);
					clearPhoneIcon.setOnClickListener(clickListener);
				} else {
					clearPhoneIcon.setImageDrawable(null);
					clearPhoneIcon.setOnClickListener(null);
				}
				// An emptied country field is reset to "+" with the cursor after it. The setText
				// re-enters this method, where length 1 falls to the no-code branch.
				if (countryCodeEdit.getText().toString().length() == 0) {
					countryCodeEdit.setText("+");
					countryCodeEdit.setSelection(1);
					countryNameView.setText(R.string.register_noCode);
				} else if (countryCodeEdit.getText().toString().length() > 1) {
					// A code typed without a plus sign, such as "886", becomes "+886", and the
					// cursor is placed right after the plus.
					if (countryCodeEdit.getText().toString().charAt(0) != '+') {
						String code = countryCodeEdit.getText().toString();
						countryCodeEdit.setText("+" + code);
						countryCodeEdit.setSelection(1);
					}
					if (CountryCodes.getCountryNameByCode(countryCodeEdit.getText().toString()) != null) {
						countryNameView.setText(CountryCodes.getCountryNameByCode(countryCodeEdit.getText().toString()));
						// Submit is enabled only for a recognised country code and a phone number
						// of at least 8 characters, for example "+65" with "91234567".
						if (phoneNumberEdit.getText().toString().length() >= 8) {
							submitButton.setEnabled(true);
							submitButton.setOnClickListener(clickListener);
						}
					} else {
						countryNameView.setText(R.string.register_noCountry);
					}
				} else {
					countryNameView.setText(R.string.register_noCode);
				}
			}
			// The next listener is dropped on every edit, even after the code has been sent, and
			// re-attached only when the code has 4 or more characters, so a 3-character code
			// cannot be submitted.
			setNextClickListener((View.OnClickListener) null);
			if (authCodeEdit.getText().toString().length() > 0) {
				clearCodeIcon.setOnClickListener(clickListener);
				if (authCodeEdit.getText().toString().length() >= 4) {
					setNextEnabled(true);
					setNextClickListener(clickListener);
				} else {
					setNextEnabled(false);
				}
			} else {
				setNextEnabled(false);
				clearCodeIcon.setOnClickListener(null);
			}
		}
	};

	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears any queued run first, so the immediate post from phoneCheckCallback and a
			// pending delayed post cannot run two chains at once.
			handler.removeCallbacks(countdownRunnable);
			// Starting from 60, ticks show 60 down to 1, and the next tick lands here about 60
			// seconds after the SMS. The counter is reset and one resend is used up.
			if (countdownSeconds == 0) {
				countdownSeconds = 60;
				resendRemaining--;
				// While resends remain, the button turns into a clickable reacquire button that
				// routes to the submit case of clickListener.
				if (resendRemaining != 0) {
					submitButton.setTextSrc(R.drawable.system_common_btn_07word_reacquire);
					submitButton.setBackgroundResource(R.drawable.common_selector_btn_black);
					submitButton.setOnClickListener(clickListener);
					submitButton.setClickable(true);
				} else {
					submitButton.setTextColor(getResources().getColor(R.color.c1_white_01));
					submitButton.setText(R.string.sms_try_later);
					submitButton.setBackgroundResource(R.drawable.common_selector_btn_black);
					submitButton.setOnClickListener(null);
					submitButton.setClickable(false);
				}
			} else {
				// The countdown advances only while both flags are set; a successful code check
				// removes the callback to end it.
				if (countdownActive && codeSent) {
					submitButton.setText(getString(R.string.sms_countdown, countdownSeconds));
					countdownSeconds--;
					handler.postDelayed(countdownRunnable, 1000);
				}
			}
		}
	};

	private CommonDialog.OnConfirmListener dialogCallback = new CommonDialog.OnConfirmListener() {
		@Override
		public void onRightButtonClick() {
			dismissDialog();
			switch (dialogType) {
			case CONFIRM:
				// For registration, the account becomes the number in its sent form, for example
				// "912345678" under +886 gives "0912345678", and under +852 it stays as typed.
				if (isRegister) {
					if (hasSpecialCountryPrefix()) {
						account = phoneNumber;
					} else {
						account =  "0" + phoneNumber;
					}
				}
				// The SMS request itself is sent by showListener once this progress dialog is
				// visible.
				showProgressDialog(getString(R.string.progress_message_connecting), showListener);
				break;
			default:
				break;
			}
		}

		@Override
		public void onLeftButtonClick() {
			dismissDialog();
			switch (dialogType) {
			case EXIT_REGISTER:
			case EXIT_BIND_PHONE:
				if (dialogType == DialogType.EXIT_BIND_PHONE) {
					logoutAll();
				}
				LoginManager.getInstance().logOut();
				Intent intent = new Intent(RegisterActivity.this, PreloadActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onSingleButtonClick() {
			dismissDialog();
			// ERROR leads back to PreloadActivity, and REVERIFIED opens ReVerifiedActivity on
			// request 300. The other single-button types just close so the member can edit and
			// retry.
			if (dialogType == DialogType.ERROR) {
				Intent intent = new Intent(RegisterActivity.this, PreloadActivity.class);
				startActivity(intent);
				finish();
			} else if (dialogType == DialogType.REVERIFIED) {
				Intent intent = new Intent(RegisterActivity.this, ReVerifiedActivity.class);
				startActivityForResult(intent, 300);
			}
		}
	};

	private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			// Applies the same leading-zero rule as the account assignment in dialogCallback.
			String phoneNumberStr = "0" + phoneNumber;
			if (hasSpecialCountryPrefix()) {
				phoneNumberStr = phoneNumber;
			} else {
				phoneNumberStr = "0" + phoneNumber;
			}
			MobileAuthenticateRequest request = new MobileAuthenticateRequest(phoneCheckCallback);
			// Registration sends deviceUuid twice; binding sends the account and null.
			if (isRegister || !accountExisted && (sourceId == 2)) {
				request.setParameter(String.valueOf(countryCode), phoneNumberStr, deviceUuid, sourceId, deviceUuid);
			} else {
				request.setParameter(String.valueOf(countryCode), phoneNumberStr, account, sourceId, null);
			}
			request.send();
		}
	};

	private MobileAuthenticateRequest.MobileAuthenticateListener phoneCheckCallback = new MobileAuthenticateRequest.MobileAuthenticateListener() {
		@Override
		public void onAuthenticated(int code, String message, String data) {
			dismissProgress();
			// Codes 0 and 5 both mean the SMS step went ahead. Any other code shows the server
			// message in an ALREADY_REGISTERED dialog, which only closes.
			if (code == 0 || code == 5) {
				authCodeEdit.setEnabled(true);
				authCodeEdit.requestFocus();
				// The phone, country and picker controls are locked so that the number cannot
				// change while its code is pending.
				countryCodeEdit.setEnabled(false);
				phoneNumberEdit.setEnabled(false);
				clearPhoneIcon.setImageResource(R.drawable.system_input_icon_leg);
				clearPhoneIcon.setOnClickListener(null);
				clearCodeIcon.setImageResource(R.drawable.system_input_box_close);
				clearCodeIcon.setOnClickListener(clickListener);
				chooseCountryLayout.setOnClickListener(null);
				submitButton.setTextColor(getResources().getColor(R.color.c4_gray_02));
				submitButton.setText(getString(R.string.sms_countdown, countdownSeconds));
				submitButton.setBackgroundResource(R.drawable.common_selector_btn_black);
				submitButton.setOnClickListener(null);
				submitButton.setClickable(false);
				// codeSent and countdownActive must be set before the post, because
				// countdownRunnable only ticks while both are true.
				codeSent = true;
				countdownActive = true;
				handler.post(countdownRunnable);
				// Any non-empty data is shown and filled into the code field. The fill runs
				// textWatcher, so 4 or more characters enable next at once.
				if (data != null && data.length() > 0) {
					Toast.makeText(RegisterActivity.this, data, Toast.LENGTH_LONG).show();
					authCodeEdit.setText(data);
				}
				if (code == 5) {
					phoneVerified = true;
				}
			} else {
				showDialog(message, null, DialogType.ALREADY_REGISTERED);
			}
		}

		@Override
		public void onError(String message) {
			RemoteLogger.error("receive phone check response Error:\n" + message);
			dismissProgress();
			// A message starting with "java.net." or a lost connection is replaced by the generic
			// network-unavailable text.
			if (message.startsWith("java.net.")
					|| !NetworkConnectivityReceiver.isNetworkConnected(RegisterActivity.this)) {
				showDialog(getString(R.string.network_unavailiable), null, DialogType.ERROR);
			} else {
				showDialog(message, null, DialogType.ERROR);
			}
		}
	};

	private DoAuthenticateCheckRequest.DoAuthenticateCheckListener authenticateCallback = new DoAuthenticateCheckRequest.DoAuthenticateCheckListener() {
		@Override
		public void onResult(int code, String loginCode) {
			// Code 0 means the code was accepted. The countdown is stopped and reset, and the
			// submit button is disabled.
			if (code == 0) {
				countdownSeconds = 60;
				handler.removeCallbacks(countdownRunnable);
				submitButton.setEnabled(false);
				// Registration goes to ProfileActivity with the number in its sent form and the
				// device UUID.
				if (isRegister) {
					String phoneNumberStr = "0" + phoneNumber;
					if (hasSpecialCountryPrefix()) {
						phoneNumberStr = phoneNumber;
					} else {
						phoneNumberStr = "0" + phoneNumber;
					}
					Intent intent = new Intent(RegisterActivity.this, ProfileActivity.class);
					intent.putExtra("phone_number", phoneNumberStr);
					intent.putExtra("device_UUID", deviceUuid);
					startActivity(intent);
					finish();
					dismissProgress();
				} else {
					// An existing account or a code-5 phone logs out and runs the GDSDK login,
					// with the progress left up. Otherwise a Facebook profile is created in
					// FBProfileActivity.
					if (accountExisted || phoneVerified) {
						new DoLogoutRequest().send();
						loginWithGamedreamer();
					} else {
						Intent intent = new Intent(RegisterActivity.this, FBProfileActivity.class);
						intent.putExtra("fb_uid", account);
						intent.putExtra("device_UUID", deviceUuid);
						startActivity(intent);
						finish();
					}
				}
			} else {
				// Any non-zero code shows an AUTHENTICATE_FAIL dialog that only closes, so the
				// member can retype the code.
				dismissProgress();
				showDialog(getString(R.string.dialog_message_codeError), null, DialogType.AUTHENTICATE_FAIL);
			}
		}

		@Override
		public void onError(String message) {
			RemoteLogger.error("receive authenticate check response Error:\n" + message);
			dismissProgress();
			if (message.startsWith("java.net.")
					|| !NetworkConnectivityReceiver.isNetworkConnected(RegisterActivity.this)) {
				showDialog(getString(R.string.network_unavailiable), null, DialogType.ERROR);
			} else {
				showDialog(message, null, DialogType.ERROR);
			}
		}
	};

	/**
	 * Called from the request-300 result and from authenticateCallback, both of which first send a
	 * DoLogoutRequest.
	 */
	private void loginWithGamedreamer() {
		// Both the re-verify result and the code-check callback can reach this. The flag makes
		// sure only one login flow runs at a time; it is cleared when re-verification is required.
		if (loginStarted) {
			return;
		}
		loginStarted = true;
		GDSDK.gamedreamerLogin(this, new GamedreamerLoginClickListener() {

			@Override
			public void onLogin(final User user, final Server server) {
				// Login type 2 goes to GuestLoginActivity with the SDK token, and its result
				// returns on request 999.
				if (user.getLoginType() == 2) {
					// Guest login
					showProgress(getString(R.string.progress_message_connecting));
					Intent intent = new Intent(RegisterActivity.this, GuestLoginActivity.class);
					intent.putExtra("yes777Token", user.getYes777Token());
					startActivityForResult(intent, 999);
				} else {
					// Type 4 stores the show name as the account, and type 1 stores the Facebook
					// user id with "@fb". Any other type leaves the stored account unchanged.
					if (user.getLoginType() == 4) {
						ModelHelper.setString(GlobalModel.ProfileSettings.account, user.getShowname());
					} else if (user.getLoginType() == 1) {
						ModelHelper.setString(GlobalModel.ProfileSettings.account, user.getFbUserID() + "@fb");
					}
					showProgress(getString(R.string.progress_message_connecting));
					// CheckServer
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userId", user.getUserId());
					params.put("serverCode", server.getServercode());
					// After the server check, DoLoginRequest sends the device id and the user's
					// token, and bindRegisterCallback handles the reply.
					GDSDK.gamedreamerCheckServer(RegisterActivity.this, params,
							new GamedreamerCheckServerListener() {

								@Override
								public void onCheckServer(Server server) {
									DoLoginRequest request = new DoLoginRequest(bindRegisterCallback, user.getLoginType());
									request.setParameter(MyApp.getAndroidDeviceId(), user.getYes777Token());
									request.send();
								}
							});
				}
			}

			@Override
			public void LoginClick(HashMap<String, String> result) {
				// Each click code maps to one screen, and codes other than the four below are
				// ignored.
				int code = Integer.parseInt(result.get("clickCode"));

				Intent intent;
				System.out.println("dev:code=" + code);
				switch (code) {
				// Restarts this screen in Facebook mode (source 2, no existing account), so it
				// takes the registration title and parameters.
				case 2001: // FB註冊
					intent = new Intent(RegisterActivity.this, RegisterActivity.class);
					intent.putExtra("is_register", false);
					intent.putExtra("source_id", 2);
					intent.putExtra("account", result.get("facebookUserId") + "@fb");
					intent.putExtra("account_existed", false);
					startActivity(intent);
					finish();
					break;
				case 2201:
					intent = new Intent(RegisterActivity.this, RegisterActivity.class);
					intent.putExtra("is_register", true);
					startActivity(intent);
					finish();
					break;
				case 2202:// Retrieve-Account
					// Both retrieve screens reply to onActivityResult's default branch, on
					// requests 1 and 0.
					intent = new Intent(RegisterActivity.this, RetrieveAccountActivity.class);
					startActivityForResult(intent, 1);
					break;
				case 2203: // Retrieve-Password
					intent = new Intent(RegisterActivity.this, RetrievePasswordActivity.class);
					startActivityForResult(intent, 0);
					break;
				}
			}
		});
	}

	private void validatePhoneNumber() {
		// For prefixes other than those in countryPrefixes, one leading zero is dropped:
		// "0912345678" under +886 becomes "912345678". charAt(0) has a character to read because
		// submit needs at least 8 characters.
		if (!hasSpecialCountryPrefix() && (phoneNumber.charAt(0) == '0')) {
			phoneNumber = phoneNumber.substring(1);
		}
		if (!CodeValidator.validate(countryCode, phoneNumber)) {
			showDialog(getString(R.string.dialog_message_phoneError), null, DialogType.WRONG_NUMBER_FORMAT);
		} else {
			// For example, 886 and "912345678" give "+886912345678", shown in the CONFIRM dialog.
			String fullNumber = "+" + countryCode + phoneNumber;
			showDialog(getString(R.string.dialog_message_certainPhoneNumber),
					getString(R.string.dialog_message_sendSMSToPhone) + "\n" + fullNumber, DialogType.CONFIRM);
		}
	}

	// Numbers with these country codes are sent as entered, others get a leading zero
	private boolean hasSpecialCountryPrefix() {
		// Compares the full field text, so the result follows whatever is in the field at call
		// time, not the countryCode int.
		String countryCode = countryCodeEdit.getText().toString();
		if (countryPrefixes.contains(countryCode)) {
			return true;
		}
		return false;
	}

	private void logoutAll() {
		ModelHelper.getLoadedModel();
		// Clears the cached code, then ends the server, GDSDK and Facebook sessions in that order.
		ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, null);
		new DoLogoutRequest().send();
		GDSDK.gamedreamerLogout(this);
		LoginManager.getInstance().logOut();
	}

	public void showDialog(String title, String context, DialogType type) {
		// Nothing is shown once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		SpannableString spannableMsg = null;
		// Set before the dialog is built, so its buttons act on this type in dialogCallback.
		dialogType = type;
		CommonDialog dialog = null;
		switch (dialogType) {
		// These five types share a single confirm button; dialogCallback tells them apart by
		// dialogType.
		case WRONG_NUMBER_FORMAT:
		case ALREADY_REGISTERED:
		case AUTHENTICATE_FAIL:
		case ERROR:
		case REVERIFIED:
			dialog = createDialog(this, CommonDialog.Style.SINGLE);
			dialog.setTitleText(title);
			dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
			dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
					R.drawable.common_selector_btn_black);
			dialog.setListener(dialogCallback);
			break;
		// EXIT_REGISTER and EXIT_BIND_PHONE build the same leave-or-continue dialog and differ
		// only in the left-button handling in dialogCallback.
		case EXIT_REGISTER:
			dialog = createDialog(this, CommonDialog.Style.SINGLE);
			dialog.setTitleText(title);
			dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
			dialog.setLeftButtonImage(R.drawable.system_common_btn_02word_spacing_leave,
					R.drawable.common_selector_btn_black);
			dialog.setRightButtonImage(R.drawable.system_common_btn_02word_spacing_continue,
					R.drawable.common_selector_btn_black);
			dialog.setListener(dialogCallback);
			break;
		case EXIT_BIND_PHONE:
			dialog = createDialog(this, CommonDialog.Style.SINGLE);
			dialog.setTitleText(title);
			dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
			dialog.setLeftButtonImage(R.drawable.system_common_btn_02word_spacing_leave,
					R.drawable.common_selector_btn_black);
			dialog.setRightButtonImage(R.drawable.system_common_btn_02word_spacing_continue,
					R.drawable.common_selector_btn_black);
			dialog.setListener(dialogCallback);
			break;
		case CONFIRM:
			spannableMsg = new SpannableString(context);
			// Characters 0 to 17 of the message are drawn at 0.9 size, and the rest, which ends
			// with the full number, at 1.1.
			spannableMsg.setSpan(new RelativeSizeSpan(0.9f), 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableMsg.setSpan(new RelativeSizeSpan(1.1f), 18, spannableMsg.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			dialog = createDialog(this, CommonDialog.Style.NORMAL);
			dialog.setTitleText(title);
			dialog.setMessage(spannableMsg);
			dialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
			dialog.setLeftButtonImage(R.drawable.system_common_btn_02word_spacing_cancel,
					R.drawable.common_selector_btn_black);
			dialog.setRightButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
					R.drawable.common_selector_btn_black);
			dialog.setListener(dialogCallback);
			break;
		}
		if (dialog != null) {
			dialog.show();
		}
	}

	private DoLoginRequest.DoLoginListener bindRegisterCallback = new DoLoginRequest.DoLoginListener() {
		@Override
		public void onSuccess(LoginApi.LoginResult result) {
			// resultCode 1 stores the login source and account, then runs InitializeActivity on
			// request 999.
			if (result.resultCode == 1) {
				ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource, sourceId);
				ModelHelper.setString(GlobalModel.ProfileSettings.account, account);
				Intent intent = new Intent(RegisterActivity.this, InitializeActivity.class);
				startActivityForResult(intent, 999);
			} else if (result.resultCode == 15 || result.resultCode == 16) {
				dismissProgress();
				loginStarted = false;
				showDialog(result.resultMessage, null, DialogType.REVERIFIED);
			} else {
				dismissProgress();
				showDialog(result.resultMessage, null, DialogType.ERROR);
			}
		}

		@Override
		public void onError(String message) {
			RemoteLogger.error("receive register response Error:\n" + message);
			if (message.startsWith("java.net.")) {
				message = getString(R.string.network_unavailiable);
			}
			dismissProgress();
			showDialog(message, null, DialogType.ERROR);
		}
	};

	private DoReloginRequest.DoReloginListener registerResultCallback = new DoReloginRequest.DoReloginListener() {
		@Override
		public void onSuccess(AppLoginApi.LoginResult result) {
			// result 1 stores the login source. isVerified 0 resets the phone and code fields for
			// another try; otherwise the returned code is cached and InitializeActivity runs on
			// request 999.
			if (result.result == 1) {
				ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource, sourceId);
				if (result.isVerified == 0) {
					phoneNumberEdit.setText("");
					authCodeEdit.setText("");
					authCodeEdit.setEnabled(false);
					clearPhoneIcon.setImageDrawable(null);
				} else {
					ModelHelper.setString(GlobalModel.CacheSettings.cacheCode, result.code);
					ModelHelper.setString(GlobalModel.ProfileSettings.account, account);
					Intent intent = new Intent(RegisterActivity.this, InitializeActivity.class);
					startActivityForResult(intent, 999);
				}
			} else {
				dismissProgress();
				showDialog(result.resultMessage, null, DialogType.ERROR);
			}
		}

		@Override
		public void onError(String message) {
			RemoteLogger.error("receive register response Error:\n" + message);
			if (message.startsWith("java.net.")) {
				message = getString(R.string.network_unavailiable);
			}
			dismissProgress();
			showDialog(message, null, DialogType.ERROR);
		}
	};

	private GetMemberLoginEventGiftListRequest.Listener memberLoginCallback = new GetMemberLoginEventGiftListRequest.Listener() {
		@Override
		public void onSuccess(List<GiftListApi.GiftItem> result) {
			dismissProgress();
			boolean has7Star = false;
			int userGift = 0;
			// Takes the first gift of type 4 with a positive amount and subtracts 500, for example
			// 1500 gives a gift_value of 1000 with a gift_bonus of 500.
			for (GiftListApi.GiftItem item : result) {
				if ((item.giftType == 4) && (item.gift > 0)) {
					has7Star = true;
					userGift = item.gift;
					userGift -= 500;
					break;
				}
			}
			// Without such a gift, MainActivity is brought to the front as on a plain login.
			if (has7Star == false) {
				Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(RegisterActivity.this, ReelGameActivity.class);
				intent.putExtra("gift_value", userGift);
				intent.putExtra("gift_bonus", 500);
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onError(String error) {
			RemoteLogger.warn("get member login event error\n" + error);
			dismissProgress();
			// A failed gift-list request still enters MainActivity, so the error does not block
			// login.
			Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Chooses both the button layout in showDialog and the action taken by each button in
	 * dialogCallback.
	 */
	private enum DialogType {
		CONFIRM, ALREADY_REGISTERED, WRONG_NUMBER_FORMAT, EXIT_REGISTER, AUTHENTICATE_FAIL, ERROR, EXIT_BIND_PHONE, REVERIFIED
	}
}
