/*
 * Address entry screen, used for a paper invoice when the "Source" extra is 0 and for a plain
 * address when it is 1. On start it requests the zone list; the callback groups the zones by city
 * in the static ZoneListManager, builds city and per-city zone name lists for a cascading wheel,
 * then fillData prefills the fields from stored invoice settings. zoneIndex and addressIndex are
 * shared by fillData, the wheel listener and the submit path, and they pick the CityInfo whose
 * zoneId is sent. A text watcher enables the next button once every required field has text.
 * Source 0 saves through EditMemberDetailDataRequest and stores the values locally, while source 1
 * returns them in the result Intent.
 */
package com.cydetro.prime.ui.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.WheelDialogFragment;
import com.cydetro.prime.util.AppSetup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.CityListApi.CityInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.EditMemberDetailDataRequest;
import sgt.utils.website.request.ZoneListRequest;

/*
	地址輸入 Activity
 */
public class AddressActivity extends TopBarActivity {

	//輸入欄
	private RelativeLayout zoneIdButton;
	private TextView hintText, zoneIdText;
	private EditText zoneIdInput, addressInput, nameInput;
	private ImageView clearAddressButton, clearNameButton;
	private LinearLayout nameLayout;

	/**
	 * Created the first time the wheel is opened and set back to null when closed, so the next
	 * open builds a new fragment.
	 */
	private WheelDialogFragment wheelDialog = null;

	// 各欄是否有都輸入正確
	private boolean zoneFilled = false;
	/**
	 * These three flags are recomputed on every text change, and the next button is enabled only
	 * when all of them are true.
	 */
	private boolean addressFilled = false;
	private boolean nameFilled = false;

	// 郵區號資料結構
	private int zoneIndex = 0;
	/**
	 * zoneIndex picks a city group and addressIndex a zone inside it; together they index
	 * zoneGroups.
	 */
	private int addressIndex = 0;
	/**
	 * Replaced by the manager's read-only view once the zone list arrives.
	 */
	private List<List<CityInfo>> zoneGroups = new ArrayList<>();
	/**
	 * Parallel to zoneGroups: one city name per group and, for each group, its zone names, fed to
	 * the wheel.
	 */
	private List<String> zoneNames = new ArrayList<>();
	private List<List<String>> zoneAddressNames = new ArrayList<>();

	/**
	 * Taken from the "Source" extra, defaulting to 0.
	 */
	private int sourceType; // 0: paper invoice, 1: address


	@Override
	protected int getLayoutId() {
		return R.layout.activity_address_input;
	}

	@Override
	protected void initData() {
		// source type
		sourceType = getIntent().getIntExtra("Source", 0);
		// set top bar
		initTopBar();
		// bind views
		bindViews();

		// get zone list
		showProgress(getString(R.string.progress_message_loading));
		// fillData runs only after this request succeeds, because it needs zoneGroups.
		ZoneListRequest mRequest = new ZoneListRequest(zoneListCallback);
		mRequest.send();
	}

	// 關閉activity時將zone資料清除
	@Override
	protected void onDestroyed() {
		// The manager's state is static, so clearing it here lets the next instance rebuild it;
		// otherwise initialize would only log a warning and keep the old data.
		ZoneListManager.release();
	}

	private void initTopBar() {
		setTitleText("");
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(clickListener);
		setNextIcon(R.drawable.common_selector_top_btn_yellow_store);
		setNextClickListener(clickListener);
		// Kept disabled until the text watcher finds every required field filled.
		setNextEnabled(false);
	}

	private void bindViews() {
		hintText = (TextView) findViewById(R.id.addressInput_tv_hint);//提示文字
		zoneIdInput = (EditText) findViewById(R.id.addressInput_et_zoneId);
		zoneIdButton = (RelativeLayout) findViewById(R.id.addressInput_btn_zoneId);
		zoneIdText = (TextView) findViewById(R.id.addressInput_tv_zoneId);
		addressInput = (EditText) findViewById(R.id.addressInput_et_address);
		clearAddressButton = (ImageView) findViewById(R.id.addressInput_iv_clearAddress);
		nameLayout = (LinearLayout) findViewById(R.id.addressInput_ll_name);
		nameInput = (EditText) findViewById(R.id.addressInput_et_name);
		clearNameButton = (ImageView) findViewById(R.id.addressInput_iv_clearName);

		// One watcher on all three inputs; any change rechecks every field.
		zoneIdInput.addTextChangedListener(textWatcher);
		addressInput.addTextChangedListener(textWatcher);
		nameInput.addTextChangedListener(textWatcher);
		// The clear icons start blank and without listeners; the watcher adds them when a field
		// has text.
		clearAddressButton.setImageDrawable(null);
		clearNameButton.setImageDrawable(null);
		zoneIdButton.setOnClickListener(clickListener);




	}

	// 讀取之前儲存的地址資料
	private void fillData() {
		//先從資料層取出郵遞區號地址資訊
		String zoneId = ModelHelper.getString(GlobalModel.InvoiceSettings.invoicePostalCode);
		String address = ModelHelper.getString(GlobalModel.InvoiceSettings.invoiceAddress);
		// Source 0 shows the hint, the name row and the stored recipient. Source 1 only sets its
		// title, and any other value keeps the empty title.
		switch (sourceType) {
			case 0: // 紙本發票
				setTitleRes(R.string.invoice_paper_title);
				hintText.setVisibility(View.VISIBLE);
				nameLayout.setVisibility(View.VISIBLE);
				nameInput.setText(ModelHelper.getString(GlobalModel.InvoiceSettings.invoiceRecipient));
				break;
			case 1:
				setTitleRes(R.string.myData_address);
				break;
		}

		//打開地址版時，依郵遞區號找到相對應的區縣市及郵遞區號
		CityInfo cityInfo = ZoneListManager.findZone(zoneId);//依郵遞區號找zone資料
		if (cityInfo != null) {
			//讓滾輪定位在對應位置
			zoneIndex = cityInfo.sortNo - 1;
			int nowAddressIndex = 0;
			// Finds the zone's position within its group; if nothing matches, addressIndex keeps
			// its previous value.
			for (CityInfo city : zoneGroups.get(zoneIndex)) {
				if (city.zoneId == cityInfo.zoneId) {
					addressIndex = nowAddressIndex;
					break;
				}
				nowAddressIndex++;
			}
			zoneIdInput.setText(cityInfo.zipCode);
			zoneIdText.setText(cityInfo.cityName + " " + cityInfo.zoneName);
			//去掉"縣市"+"區/鄉/鎮"剩下的字串
			String cityZoneName = cityInfo.cityName + cityInfo.zoneName;
			// Strips the city and zone prefix from the stored address. For example, city "X" and
			// zone "Y" with stored address "XY 12 Road" leave " 12 Road".
			cityZoneName = cityZoneName.replaceAll("\\s","");
			address = address.replace(cityZoneName, "");
			addressInput.setText(address);
		}
		// set cursor to last index
		addressInput.setSelection(addressInput.getText().toString().length());
	}

	// 按鈕的監聽器
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.topbar_btn_back) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else if(id == R.id.topbar_btn_next) {
				String address = addressInput.getText().toString();

				// The zoneId sent comes from the wheel indices, not from the text in zoneIdInput.
				String zoneId = zoneGroups.get(zoneIndex).get(addressIndex).zoneId;
				RemoteLogger.info(zoneId);

				switch (sourceType) {
					case 0://paper
						String name = nameInput.getText().toString();
						AddressActivity.this.showProgress(getString(R.string.progress_message_processing));
						EditMemberDetailDataRequest mRequest = new EditMemberDetailDataRequest(saveCallback);
						// Source 0 passes 2 in the integer slot, the same value saveCallback
						// stores as invoiceType, together with the name, address and zoneId.
						mRequest.setParameter("", "", "", 2, name, "", "", "", address, zoneId);
						mRequest.send();
						break;
					case 1://address
						// Source 1 saves nothing here and hands the values back to the caller
						// under OutZoneId and OutAddress.
						Intent atmIntent = new Intent();
						atmIntent.putExtra("OutZoneId", zoneId);
						atmIntent.putExtra("OutAddress", address);
						setResult(Activity.RESULT_OK, atmIntent);
						finish();
						break;
				}


			} else if (id == R.id.addressInput_btn_zoneId) {
				showWheelDialog();
			} else if (id == R.id.addressInput_iv_clearAddress) {
				addressInput.setText("");
			} else if (id == R.id.addressInput_iv_clearName) {
				nameInput.setText("");
			}
		}
	};

	// 三個輸入欄的監聽器
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// zone ID input
			if (zoneIdInput.getText().toString().length() > 0) {
				zoneFilled = true;
			} else {
				zoneFilled = false;
			}

			//detail address input
			if (addressInput.getText().toString().length() > 0) {
				if (addressInput.getText().toString().length() > 30) {
					// Caps the address at 30 characters by deleting the character before the
					// cursor. Since the deletion edits the text again, this watcher runs again
					// until 30 or fewer characters remain.
					addressInput.getText().delete(addressInput.getSelectionStart() - 1, addressInput.getSelectionStart());
				}
				addressFilled = true;
				clearAddressButton.setOnClickListener(clickListener);
				clearAddressButton.setImageResource(R.drawable.system_input_box_close);
			} else {
				addressFilled = false;
				clearAddressButton.setOnClickListener(null);
				clearAddressButton.setImageDrawable(null);
			}

			//name input
			if (sourceType == 0) {
				if (nameInput.getText().toString().length() > 0) {
					if (nameInput.getText().toString().length() > 10) {
						// The same cap for the recipient name, at 10 characters.
						nameInput.getText().delete(nameInput.getSelectionStart() - 1, nameInput.getSelectionStart());
					}
					nameFilled = true;
					clearNameButton.setOnClickListener(clickListener);
					clearNameButton.setImageResource(R.drawable.system_input_box_close);
				} else {
					nameFilled = false;
					clearNameButton.setOnClickListener(null);
					clearNameButton.setImageDrawable(null);
				}
			} else {
				// Source 1 has no name field, so the name never blocks the next button.
				nameFilled = true;
			}


			// set next button status
			if (addressFilled && nameFilled && zoneFilled) {
				setNextEnabled(true);
			} else {
				setNextEnabled(false);
			}
		}
	};

	// zone theme dialog
	private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface dialog) {
			// On the first show, the wheels are filled and positioned at the current indices.
			wheelDialog.initCascadeWheels(zoneAddressNames, zoneNames, zoneIndex, addressIndex);// county city
		}
	};

	private void showWheelDialog() {
		// wheel
		if (wheelDialog == null) {

			wheelDialog = WheelDialogFragment.newInstance(this, AppSetup.getLayoutScale(),
					0, 1, showListener);

			// set wheel listener
			wheelDialog.setActionListener(wheelListener);
			wheelDialog.show(getSupportFragmentManager(), "WheelDialog");
		} else {
			//讓滾輪定位在對應位置，如此下次開啟滾輪時位置才會與現在顯示的文字對應
			wheelDialog.initCascadeWheels(zoneAddressNames, zoneNames, zoneIndex, addressIndex);
		}
	}

	private void dismissWheelDialog() {
		if (wheelDialog != null) {
			// Dismissing while allowing state loss avoids an exception if the activity state has
			// already been saved.
			wheelDialog.dismissAllowingStateLoss();
			wheelDialog = null;
		}
	}

	// Zone theme dialog handler
	private WheelDialogFragment.WheelActionListener wheelListener
			= new WheelDialogFragment.WheelActionListener() {

		@Override
		public void onWheelScroll(int index, int position) {
			// Case 0 changes the city and case 2 the zone. When the city changes, addressIndex is
			// clamped to the new group; for example, 7 in a group of size 5 becomes 4.
			switch (index) {
				case 0:
					zoneIndex = position;
					if (addressIndex >= zoneGroups.get(zoneIndex).size()) {
						addressIndex = zoneGroups.get(zoneIndex).size() - 1;
					}
					break;
				case 2:
					addressIndex = position;
					break;
			}
			//防止巷弄街名的長度在滾輪時，超過當前縣市的巷弄街名個數
			if (addressIndex < zoneGroups.get(zoneIndex).size()){
				CityInfo cityInfo = zoneGroups.get(zoneIndex).get(addressIndex);
				if (cityInfo != null) {
					zoneIdText.setText(cityInfo.cityName + " " + cityInfo.zoneName);
					zoneIdInput.setText(cityInfo.zipCode);
				}
			}
		}

		@Override
		public void onCloseClick() {
			dismissWheelDialog();
		}

		@Override
		public void onButtonClick(int buttonId) {

		}
	};

	// Callback 開立發票輸入地址
	private EditMemberDetailDataRequest.EditMemberDetailDataListener saveCallback = new EditMemberDetailDataRequest.EditMemberDetailDataListener() {

		@Override
		public void onResult(int statusCode, String message) {
			dismissProgress();

			if (statusCode == 0) {
				Toast.makeText(AddressActivity.this, getString(R.string.settings_ok), Toast.LENGTH_SHORT).show();

				// On success the type, recipient, address and the postal code from the current
				// wheel selection are stored, and the screen returns RESULT_OK.
				ModelHelper.setInt(GlobalModel.InvoiceSettings.invoiceType, 2);
				ModelHelper.setString(GlobalModel.InvoiceSettings.invoiceRecipient, nameInput.getText().toString());
				ModelHelper.setString(GlobalModel.InvoiceSettings.invoiceAddress, addressInput.getText().toString());
				ModelHelper.setString(GlobalModel.InvoiceSettings.invoicePostalCode, zoneGroups.get(zoneIndex).get(addressIndex).zoneId);
				// 收到訊息，設定新資料
				Intent addressIntent = new Intent();
				setResult(Activity.RESULT_OK, addressIntent);
				finish();
			} else {
				showErrorDialog(message, null);
			}
		}

		@Override
		public void onError(String message) {
			RemoteLogger.error("receive change profile response Error:\n" + message);
			// error message
			dismissProgress();
			showErrorDialog(message, null);
		}
	};

	/**
	 * No listener is set, so the dialog closes with its default behaviour and the screen stays
	 * open.
	 */
	protected void showErrorDialog(String msg, String title) {
		if (isFinishing()) return;

		CommonDialog dialog = createDialog(AddressActivity.this, CommonDialog.Style.SINGLE);

		dialog.setTitleText(msg);
		dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
		dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
				R.drawable.common_selector_btn_black);

		dialog.show();

	}

	// Callback 取得ZoneID
	private ZoneListRequest.ZoneListListener zoneListCallback = new ZoneListRequest.ZoneListListener() {
		@Override
		public void onSuccess(List<CityInfo> zoneList) {
			dismissProgress();
			// initialize drops the first entry of the received list before grouping.
			ZoneListManager.initialize(zoneList);//初始後，會將 ArrayList<CityInfo> 用 zoneGroups 存
			zoneGroups = ZoneListManager.getGroups();//取得快取的 zone List
			for (List<CityInfo> zoneGroup : zoneGroups) {
				// Each group's first entry provides the city name shown on the first wheel.
				zoneNames.add(zoneGroup.get(0).cityName);

				List<String> citys = new ArrayList<>();
				for (CityInfo c : zoneGroup) {
					citys.add(c.zoneName);
				}
				zoneAddressNames.add(citys);
			}
			fillData();
		}

		@Override
		public void onError(String message) {
			// error message
			dismissProgress();
			RemoteLogger.error("receive zone list response Error:\n" + message);
			showErrorDialog(message, null);
		}
	};

	// 把取得的zone資料，用ZoneListManager存取
	private static class ZoneListManager {
		/**
		 * All state is static; instance only records that initialize has run.
		 */
		private static ZoneListManager instance;
		private static List<CityInfo> zones = new ArrayList<>(); // all zones
		private static List<List<CityInfo>> zoneGroups = new ArrayList<>(); // counties

		private ZoneListManager(List<CityInfo> list) {
			// The passed list is kept rather than copied, and its first entry is removed.
			zones = list;
			zones.remove(0);

			List<CityInfo> results = new ArrayList<>();
			// For example, sortNo values 1,1,2,2,2,3 give three groups of sizes 2, 3 and 1.
			int sortNo = 1;
			for (CityInfo zone : zones) {
				// The input must be ordered by sortNo with consecutive values starting at 1. A
				// change of sortNo closes the current group, and the counter advances by exactly
				// one; the last group is closed after the loop.
				if (sortNo != zone.sortNo) {
					zoneGroups.add(results);
					results = new ArrayList<>();
					sortNo++;
				}
				results.add(zone);
			}
			zoneGroups.add(results);
		}

		public static void initialize(List<CityInfo> list) {
			// A second call is ignored with a warning, so release must run before the data can be
			// rebuilt.
			if (instance == null) {
				instance = new ZoneListManager(list);
			} else {
				RemoteLogger.warn("ZoneListManager has already been created.");
			}
		}

		public static void release() {
			zones.clear();
			zoneGroups.clear();
			instance = null;
		}

		public static List<List<CityInfo>> getGroups() {
			// This is a read-only view of the static list; release clears that list, so views
			// taken earlier become empty as well.
			return Collections.unmodifiableList(zoneGroups);
		}

		// 依據郵遞區號找到對應的資料，找不到時回傳第一筆
		public static CityInfo findZone(String zoneId) {
			for (CityInfo zone : zones) {
				if (zone.zoneId.equals(zoneId)) {
					return zone;
				}
			}
			return zones.get(0);
		}
	}


}
