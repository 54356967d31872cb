/*
 * Shows the member's account, birthday, identity number and invoice type, and lets the user save
 * changes to them. Values read from GlobalModel are kept in the saved* fields, and edits are kept
 * apart in the pending fields birthdayValue, identityValue and invoiceTypeValue, where null or
 * -999 means nothing is pending. Each edit, whether from the birthday wheel, the identity text
 * watcher or the invoice screen result, calls hasChanges to enable or disable the save button.
 * Saving runs submit, which checks the identity and sends an EditMemberDetailDataRequest. On
 * success saveChanges moves the pending values into the model and the saved fields, and
 * refreshViews redraws the screen. A birthday or identity that is already stored is shown locked
 * and cannot be edited.
 */
package com.cydetro.prime.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.WheelDialogFragment;
import com.cydetro.prime.util.AppSetup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.EditMemberDetailDataRequest;

public class MyDataActivity extends TopBarActivity {
	
	/**
	 * This is non-null only while a wheel dialog is open. dismissBirthdayWheel sets it back to
	 * null.
	 */
	private WheelDialogFragment birthdayWheel = null;
	
	private ScrollView scrollLayout = null;
	private EditText accountEdit = null;
	private RelativeLayout birthdayButton; // birthday btn
	private TextView birthdayText; // birthday info
	private ImageView birthdayIcon = null;
	private EditText identityEdit = null;
	private ImageView identityIcon = null;
	private RelativeLayout invoiceButton; // invoice btn
	private TextView invoiceText; // invoice info
	
	/**
	 * These are pending edits that have not been saved yet. Null, or -999 for the invoice type,
	 * means no change is pending.
	 */
	private String birthdayValue = null; // 修改後生日資訊
	private String identityValue = null; // 修改後身分證資訊
	private int invoiceTypeValue = -999; // 修改後發票設定
	
	private final int minYear = 1900; // min year
	/**
	 * This becomes the current year in refreshViews and is the upper limit of the year wheel.
	 * minYear is the lower limit.
	 */
	private int currentYear = minYear; // max year
	/**
	 * The month is stored 1-based, from 1 to 12, and converted to Calendar's 0-based month
	 * whenever a Calendar is built.
	 */
	private int[] birthdayParts = {0, 0, 0}; // 0: year, 1: month, 2: day
	
	// for check server value
	private String savedBirthday = null;
	private int savedInvoiceType = -999;
	private String savedIdentity = null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_data;
	}

	@Override
	protected void initData() {
		initTopBar();
		initViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the session is invalid, the method returns before reading the result or updating the
		// save button.
		if (isSessionInvalid()) {
			return;
		}
		if (resultCode == RESULT_OK) { // get from invoice setting
			switch (requestCode) {
			case 0: // from 發票設定
				// The default of -999 covers a result that has no InvoiceType extra, which is then
				// ignored.
				int type = data.getIntExtra("InvoiceType", -999);
				if (type != -999) { // 標明類型
					invoiceTypeValue = type;
					// A paper type is also copied into savedInvoiceType, so on its own it never
					// counts as a change in hasChanges. Type 1 counts as a change unless it is
					// already saved.
					if (type == 2) { // paper invoice
						savedInvoiceType = type;
					}
					refreshInvoiceText();
				}
				break;
			}
		}
		// This runs for every result, including a cancelled one, so the button always matches the
		// pending state.
		setNextEnabled(hasChanges());
	}
	
	private void initTopBar() { // init top bar
		setTitleRes(R.string.myFile_myData);
		setBackTextRes(R.string.topbar_btn_back); // set back
		setBackClickListener(clickListener);
		setNextIcon(R.drawable.common_selector_top_btn_yellow_store); // set next
		setNextClickListener(clickListener);
		setNextEnabled(false); // no changes, disabled
	}
	
	private void initViews() { // init views
		scrollLayout = (ScrollView) findViewById(R.id.myData_sv_layout);
		scrollLayout.setOnTouchListener(scrollTouchListener); // hide keyboard while tapped outside
		accountEdit = (EditText) findViewById(R.id.myData_et_account);
		birthdayButton = (RelativeLayout) findViewById(R.id.myData_btn_birthday);
		birthdayText = (TextView) findViewById(R.id.myData_tv_birthday);
		birthdayIcon = (ImageView) findViewById(R.id.myData_iv_birthday);
		identityEdit = (EditText) findViewById(R.id.myData_et_identity);
		identityIcon = (ImageView) findViewById(R.id.myData_iv_identity);
		invoiceButton = (RelativeLayout) findViewById(R.id.myData_btn_invoice);
		invoiceText = (TextView) findViewById(R.id.myData_tv_invoice);
		birthdayButton.setOnClickListener(clickListener); // set 生日
		invoiceButton.setOnClickListener(clickListener); // set 發票設定
		identityEdit.addTextChangedListener(identityWatcher);
		// set default
		savedBirthday = ModelHelper.getString(GlobalModel.ProfileSettings.birthday);
		savedInvoiceType = ModelHelper.getInt(GlobalModel.InvoiceSettings.invoiceType);
		savedIdentity = ModelHelper.getString(GlobalModel.ProfileSettings.identity);
		refreshViews();
	}
	
	private void refreshViews() {
		accountEdit.setText(ModelHelper.getString(GlobalModel.ProfileSettings.account));
		Calendar system = Calendar.getInstance();
		currentYear = system.get(Calendar.YEAR);
		// set birthday
		if (savedBirthday != null && savedBirthday.length() > 0) { // 不會讓使用者修改
			birthdayText.setTextColor(getResources().getColor(R.color.c1_white_01));
			birthdayText.setText(savedBirthday);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
			try {
				// If parsing fails, the Calendar still holds the current time, so the wheel starts
				// at today's date.
				system.setTime(dateFormat.parse(savedBirthday));
				birthdayParts[0] = system.get(Calendar.YEAR);
				birthdayParts[1] = system.get(Calendar.MONTH) + 1;
				birthdayParts[2] = system.get(Calendar.DAY_OF_MONTH);
			} catch (ParseException e) {
				birthdayParts[0] = system.get(Calendar.YEAR);
				birthdayParts[1] = system.get(Calendar.MONTH) + 1;
				birthdayParts[2] = system.get(Calendar.DAY_OF_MONTH);
			}
			birthdayIcon.setVisibility(View.INVISIBLE);
			birthdayButton.setEnabled(false);
		} else { // 使用者可以修改
			birthdayText.setTextColor(getResources().getColor(R.color.c12_gray_06));
			birthdayParts[0] = system.get(Calendar.YEAR);
			birthdayParts[1] = system.get(Calendar.MONTH) + 1;
			birthdayParts[2] = system.get(Calendar.DAY_OF_MONTH);
			birthdayText.setText(R.string.myData_noSet);
			birthdayIcon.setVisibility(View.VISIBLE);
			birthdayButton.setEnabled(true);
		}
		
		// The text is recoloured only while the field is not being edited.
		if (!identityEdit.isFocused()) {
			identityEdit.setTextColor(getResources().getColor(R.color.c1_white_01));
		}
		// A stored identity other than four spaces is shown masked, for example "A1**", and the
		// field is locked. setText here fires identityWatcher, which sets identityValue to the
		// masked text. hasChanges and submit both treat that text as unchanged.
		if (savedIdentity != null && savedIdentity.length() > 0 && !savedIdentity.equals("    ")) {
			String idViewText = savedIdentity.substring(0, 2) + "**";
			identityEdit.setHintTextColor(getResources().getColor(R.color.c1_white_01));;
			identityEdit.setText(idViewText);
			identityEdit.setEnabled(false);
			identityIcon.setVisibility(View.INVISIBLE);
		} else {
			identityEdit.setHintTextColor(getResources().getColor(R.color.c12_gray_06));
			identityEdit.setHint(R.string.myData_noSet);
			identityEdit.setEnabled(true);
			identityIcon.setVisibility(View.VISIBLE);
		}
		
		// set invoice
		refreshInvoiceText();
	}
	
	/**
	 * A pending type takes priority. -999 or an unknown value falls back to the saved type, and if
	 * that is not 1 or 2 the text reads as not set.
	 */
	private void refreshInvoiceText() {
		switch (invoiceTypeValue) {
		case 1: // 捐贈慈善
			invoiceText.setText(R.string.invoice_donate);
			break;
		case 2: // 紙本發票
			invoiceText.setText(R.string.invoice_paper);
			break;
		case -999: // not yet assigned
		default:
			switch (savedInvoiceType) {
			case 1: // 捐贈慈善
				invoiceText.setText(R.string.invoice_donate);
				break;
			case 2: // 紙本發票
				invoiceText.setText(R.string.invoice_paper);
				break;
			default: // 未設定
				invoiceText.setText(R.string.myData_noSet);
				break;
			}
			break;
		}
	}
	
	private void submit() {
		boolean isCorrect = true;
		if (identityValue != null && identityValue.length() > 0) { // 有填寫
			// An identity shorter than four characters is refused. For example, "A12" clears the
			// field and shows the error hint in red.
			if (identityValue.length() < 4) { // 格式錯誤
				identityEdit.setText("");
				identityEdit.setHintTextColor(getResources().getColor(R.color.c8_red_01));
				identityEdit.setHint(R.string.myData_identitiyError);
				isCorrect = false;
			} else { // 回存不變的值：只帶入前兩碼
				// If the text is still the masked form, such as "A1**" for a saved "A123456789",
				// the full saved value is sent back. If the user retyped the saved value exactly,
				// an empty string is sent.
				String identityLastChecked = maskedSavedIdentity();
				if (identityValue.equals(identityLastChecked)) { // 使用者沒有修改
					identityValue = savedIdentity;
				} else if (identityValue.equals(savedIdentity)) { // 使用者修改，但修改後還是一樣
					identityValue = "";
				}
			}
		}
		// An empty hint means identityWatcher cleared the field after an error. An empty value at
		// that point is refused as well.
		if (identityEdit.getHint().toString().length() == 0 && identityValue.length() == 0) { // hint為空
			identityEdit.setText("");
			identityEdit.setHintTextColor(getResources().getColor(R.color.c8_red_01));
			identityEdit.setHint(R.string.myData_identitiyError);
			isCorrect = false;
		}
		if (isCorrect) { // correct, start query
			showProgress(getString(R.string.progress_message_processing));
			EditMemberDetailDataRequest changeProfileRequest = new EditMemberDetailDataRequest(changeProfileCallback);
			// Only the birthday, identity and invoice type carry values here. The other arguments
			// are empty strings, and -999 is passed when the invoice type was not touched.
			changeProfileRequest.setParameter("", birthdayValue, identityValue, invoiceTypeValue, "", "", "", "", "", "");
			changeProfileRequest.send();
		}
	}
	
	private boolean hasChanges() { // check if modified
		// A birthday counts as changed when it differs from the saved one. An identity counts only
		// when it matches neither the masked form nor the saved value. An invoice type counts when
		// it is set and differs from the saved type.
		if (birthdayValue != null && birthdayValue.length() > 0 && !birthdayValue.equals(savedBirthday)) {
			return true;
		} else if (identityValue != null && identityValue.length() > 0 
				&& !identityValue.equals(maskedSavedIdentity()) && !identityValue.equals(savedIdentity)) {
			return true;
		} else if (invoiceTypeValue != -999 && invoiceTypeValue != savedInvoiceType) {
			return true;
		}
		return false;
	}
	
	private String maskedSavedIdentity() {
		// Returns null for a missing or very short saved identity. No identityValue ever equals
		// null, so such input counts as a change.
		if (savedIdentity == null || savedIdentity.length() < 2) {
			return null;
		}
		return savedIdentity.substring(0, 2) + "**";
	}
	
	protected void showDialog(String hint, String detail) {
		if (isFinishing())
			return;
		CommonDialog dialog = createDialog(this, CommonDialog.Style.SINGLE);
		dialog.setTitleText(hint);
		dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
		dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_continue, R.drawable.common_selector_btn_black);
		dialog.show();
	}
	
	private void showBirthdayWheel() {
		// A wheel is created only when none is open, so repeated taps do not stack dialogs.
		if (birthdayWheel == null) {
			birthdayWheel = WheelDialogFragment.newInstance(this, AppSetup.getLayoutScale(), 0, 0, wheelShowListener);
			birthdayWheel.setActionListener(wheelListener);
			birthdayWheel.show(getSupportFragmentManager(), "WheelDialog");
		}
	}
	
	private void dismissBirthdayWheel() {
		birthdayText.setTextColor(getResources().getColor(R.color.c1_white_01));
		if (birthdayWheel != null) {
			// dismissAllowingStateLoss also works after the activity has saved its state. Setting
			// the field to null lets the next tap open a new wheel.
			birthdayWheel.dismissAllowingStateLoss();
			birthdayWheel = null;
		}
	}
	
	private void saveChanges() {
		// Each pending value that is present is written to the model, copied to its saved field
		// and then cleared, so hasChanges returns false afterwards.
		if (identityValue != null && identityValue.length() > 0) {
			ModelHelper.setString(GlobalModel.ProfileSettings.identity, identityValue);
			savedIdentity = identityValue;
			identityValue = null;
		}
		if (birthdayValue != null && birthdayValue.length() > 0) {
			ModelHelper.setString(GlobalModel.ProfileSettings.birthday, birthdayValue);
			savedBirthday = birthdayValue;
			birthdayValue = null;
		}
		if (identityValue != null && identityValue.length() > 0) {
			ModelHelper.setString(GlobalModel.InvoiceSettings.invoiceEmail, identityValue);
			savedIdentity = identityValue;
			identityValue = null;
		}
		// The -999 reset marks the invoice type as no longer pending.
		if (invoiceTypeValue != -999) {
			ModelHelper.setInt(GlobalModel.InvoiceSettings.invoiceType, invoiceTypeValue);
			savedInvoiceType = invoiceTypeValue;
			invoiceTypeValue = -999;
		}
	}
	
	private View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
		
		private boolean isTouched = false;
		private int startX = 0;
		private int startY = 0;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// This tells a tap from a scroll. Only a tap that moves 10 pixels or less before it is
			// released hides the soft keyboard.
			if (v.getId() == R.id.myData_sv_layout) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isTouched = true;
					startX = (int) event.getX();
					startY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (Math.abs(event.getX() - startX) > 10 || Math.abs(event.getY() - startY) > 10) // moved, not a tap
						isTouched = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isTouched) { // tapped
						isTouched = false;
						InputMethodManager inputManager = (InputMethodManager) MyDataActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(scrollLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
			// Returning false leaves the event to the ScrollView, so scrolling still works.
			return false;
		}
	};
	
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back: // 返回
				finish();
				break;
			case R.id.topbar_btn_next: // 儲存
				submit();
				break;
			case R.id.myData_btn_birthday: // 生日
				showBirthdayWheel();
				break;
			case R.id.myData_btn_invoice: // 發票設定
				Intent intent = new Intent(MyDataActivity.this, InvoiceActivity.class);
				startActivityForResult(intent, 0);
				break;
			}
		}
	};
	
	private TextWatcher identityWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable arg0) { // after textChanged
			// The field was emptied after an error message, so the error hint is cleared. submit
			// then treats an empty value with an empty hint as invalid.
			if (identityValue != null && identityValue.length() > 0 && identityEdit.getText().toString().length() < 1) { // 由錯誤訊息回來
				identityEdit.setHint("");
			}
			// The whole field text becomes the pending identity, including the masked text set by
			// refreshViews.
			identityValue = identityEdit.getText().toString();
			setNextEnabled(hasChanges());
		}
		
	};
	
	private DialogInterface.OnShowListener wheelShowListener = new DialogInterface.OnShowListener() {
		
		@Override
		public void onShow(DialogInterface dialog) { // initialization
			// Starts the wheels at birthdayParts. The year runs from minYear to currentYear, and
			// the day limit is the length of the selected month.
			Calendar system = Calendar.getInstance();
			system.set(Calendar.YEAR, birthdayParts[0]);
			system.set(Calendar.MONTH, birthdayParts[1] - 1);
			system.set(Calendar.DAY_OF_MONTH, birthdayParts[2]);
			birthdayWheel.initNumberWheel(0, system.get(Calendar.YEAR), currentYear, minYear); // set年
			birthdayWheel.initNumberWheel(1, system.get(Calendar.MONTH) + 1, 12, 1); // set月
			birthdayWheel.initNumberWheel(2, system.get(Calendar.DAY_OF_MONTH), system.getActualMaximum(Calendar.DAY_OF_MONTH), 1); // set日
		}
	};
	
	private WheelDialogFragment.WheelActionListener wheelListener = new WheelDialogFragment.WheelActionListener() {
		
		@Override
		public void onWheelScroll(int wheelId, int value) {
			switch (wheelId) {
			case 0: // 年
				// Wheel values are indexes from the minimum. A year index of 90 gives 1990, and
				// index 0 on the month or day wheel gives 1.
				birthdayParts[0] = value + minYear;
				break;
			case 1: // 月
			case 2: // 日
				birthdayParts[wheelId] = value + 1;
				break;
			}
			
			Calendar system = Calendar.getInstance();
			system.set(Calendar.YEAR, birthdayParts[0]);
			system.set(Calendar.MONTH, birthdayParts[1] - 1);
			system.set(Calendar.DAY_OF_MONTH, birthdayParts[2]);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
			// Formatted as yyyy/MM/dd, the same pattern refreshViews parses, so a saved birthday
			// is read back in this format.
			birthdayValue = dateFormat.format(system.getTime());
			birthdayText.setTextColor(getResources().getColor(R.color.c1_white_01));
			birthdayText.setText(birthdayValue);
			setNextEnabled(hasChanges());
		}

		@Override
		public void onCloseClick() { // X clicked
			dismissBirthdayWheel();
		}

		@Override
		public void onButtonClick(int buttonId) {
		}
	};
	
	private EditMemberDetailDataRequest.EditMemberDetailDataListener changeProfileCallback = new EditMemberDetailDataRequest.EditMemberDetailDataListener() {
		
		@Override
		public void onResult(int result, String resultString) {
			dismissProgress();
			// A result of 0 means the save succeeded. Any other result shows the server's message
			// and keeps the pending values so the user can try again.
			if (result == 0) { // success
				saveChanges();
				refreshViews();
				setNextEnabled(hasChanges());
				Toast.makeText(MyDataActivity.this, getString(R.string.settings_ok), Toast.LENGTH_SHORT).show();
			} else { // error
				showDialog(resultString, null);
			}
		}

		@Override
		public void onError(String resultString) {
			dismissProgress();
			RemoteLogger.error("receive change profile response Error:\n" + resultString);
			showDialog(resultString, null);
		}
	};

}
