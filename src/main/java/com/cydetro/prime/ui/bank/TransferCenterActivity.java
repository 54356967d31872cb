package com.cydetro.prime.ui.bank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.ui.common.ImageHintDialog;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.maxwin.view.XListView;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.TransferHistoryApi;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.SendSMSCodeRequest;
import sgt.utils.website.request.TransferConfirmRequest;
import sgt.utils.website.request.TransferMasterRequest;
import sgt.utils.website.request.TransferVerifyRequest;

/**
 * 小額轉帳中心
 * Main UI Class for transfer action
 */
public class TransferCenterActivity extends TopBarActivity {
	// private member
	private TextView noRecordText = null;
	private XListView listView = null;
	private TextView confirmButton = null;
	private TextView transferButton = null;

	// class member
	private ImageHintDialog imageDialog = null;
	/**
	 * In all the per-tab arrays, index 0 is tab 0 and index 1 is tab 1, so currentTab must stay 0
	 * or 1.
	 */
	private RecordAdapter[] adapters = {null, null};
	private int currentTab = 0;
	private DialogType dialogType = DialogType.ERROR;
	/**
	 * The next page number to request for each tab. Pages start at 1 and hold 30 rows.
	 */
	private int[] pageIndexes = {1, 1};
	/**
	 * For each tab, how many 30-row pages have been dropped from the front of the list.
	 */
	private int[] loadedOffsets = {0, 0};
	/**
	 * Each adapter holds a reference to one of these lists, so they are cleared and refilled in
	 * place and must never be reassigned. firstList backs tab 0 (type 1) and secondList backs tab
	 * 1 (type 2).
	 */
	private List<TransferRecordItem> firstList = new ArrayList<TransferRecordItem>();
	private List<TransferRecordItem> secondList = new ArrayList<TransferRecordItem>();
	private TransferHistoryApi.TransferRecord selectedRecord = null;
	private int pendingSerial = 0;
	private int loadGeneration = 0;
	private RecordAdapter shownAdapter = null;

	// direction to transfer center
	@Override
	protected void initData() {
		// show progress
		showProgress(getString(R.string.progress_message_loading));
		// This must be 0 or 1 because it indexes the two-element per-tab arrays.
		currentTab = getIntent().getIntExtra("query_page_index", 0);
		// Serial of a record to scroll to once it has been loaded. 0 means none.
		pendingSerial = getIntent().getIntExtra("serial", 0);

		// query record list
		int typeId = (currentTab == 0) ? 1 : 2;
		// Tab 0 lists type 1 records and tab 1 lists type 2. The page size of 30 must match the 30
		// used for the last-page check and for trimming pages in the listeners.
		TransferMasterRequest request = new TransferMasterRequest(recordListener);
		request.setParameter(1, typeId, pageIndexes[currentTab], 30);
		request.send();

		// initialize interface
		initTopBar();
		bindViews();
	}

	/**
	 * Initializes the top bar.
	 */
	private void initTopBar() {
		// set title
		setTitleRes(R.string.transfer_pointCenter);

		// initialize listener
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(clickListener);
		setNextVisible(false);
	}

	/**
	 * Initializes the UI components.
	 */
	private void bindViews() {
		// find components
		confirmButton = (TextView) findViewById(R.id.transferCenter_btn_confirm);
		confirmButton.setOnClickListener(clickListener);
		transferButton = (TextView) findViewById(R.id.transferCenter_btn_transfer);
		transferButton.setOnClickListener(clickListener);
		noRecordText = (TextView) findViewById(R.id.transferCenter_tv_noRecord);
		listView = (XListView) findViewById(R.id.transferCenter_lv_myList);

		// list settings
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(listListener);
		listView.setOnScrollListener(scrollListener);

		// switch layout
		switchTab(currentTab);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_transfer_center;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// a result of the input dialog can reach a new instance, which needs the record it is for
		outState.putSerializable("selectedRecord", selectedRecord);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedRecord = (TransferHistoryApi.TransferRecord) savedInstanceState.getSerializable("selectedRecord");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// check session
		if (isSessionInvalid()) return;

		// Request code 0 is the TransferInputDialog started for a convey action in mode 0 or 1.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// settings lock
				if (ModelHelper.getBoolean(GlobalModel.ProfileSettings.phoneLock)) {
					// get transfer verification code
					final String verificationCode = data.getStringExtra("verification_code");

					// show progress at next loop
					Handler handler = new Handler();
					// selectedRecord is read when this task runs, so it must still be the record
					// that opened the input dialog.
					handler.post(new Runnable() {
						public void run() {
							// verify agreement
							showProgress(getString(R.string.progress_message_connecting));
							TransferVerifyRequest request = new TransferVerifyRequest(verifyResponseListener);
							// With phone lock, only the code is sent and identity and phone are
							// left empty. The other branch sends the reverse.
							request.setParameter(selectedRecord.transferNo, verificationCode, "", "");
							request.send();
						}
					});
				} else {
					// get user transfer information
					final String identity = data.getStringExtra("identity_number");
					final String telNumber = data.getStringExtra("phone_number");

					// show progress at next loop
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run() {
							// verify agreement
							showProgress(getString(R.string.progress_message_connecting));
							TransferVerifyRequest request = new TransferVerifyRequest(verifyResponseListener);
							request.setParameter(selectedRecord.transferNo, "", identity, telNumber);
							request.send();
						}
					});
				}
			} else {
				// Without result data there is nothing to read, so a plain back-out ends here.
				if (data == null) return;

				// check button index
				int buttonIndex = data.getIntExtra("onButtonClick", 0);
				// Button index 2 asks for a fresh SMS code for the same record, and onSent then
				// reopens the input dialog.
				if (buttonIndex == 2) {
					// show progress at next loop
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run() {
							showProgress(getString(R.string.progress_message_connecting));
							SendSMSCodeRequest request =  new SendSMSCodeRequest(transferResponseListener);
							request.setParameter(selectedRecord.transferNo);
							request.send();
						}
					});
				}
			}
		}
	}

	private void switchTab(int selectedTab) {
		// switch tab
		currentTab = selectedTab;
		loadGeneration++;
		shownAdapter = null;
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.stopLoadMore();

		// convert background resource by selected button
		switch (currentTab) {
			case 0:
				confirmButton.setBackgroundResource(R.drawable.new_bottom_btn_01afferent_0002);
				transferButton.setBackgroundResource(R.drawable.new_bottom_btn_02efferent_0001);
				break;
			case 1:
				confirmButton.setBackgroundResource(R.drawable.new_bottom_btn_01afferent_0001);
				transferButton.setBackgroundResource(R.drawable.new_bottom_btn_02efferent_0002);
				break;
		}
	}

	private TransferMasterRequest.TransferMasterListener forCurrentLoad(final TransferMasterRequest.TransferMasterListener listener) {
		final int generation = loadGeneration;
		return new TransferMasterRequest.TransferMasterListener() {
			@Override
			public void onSuccess(int itemCount, List<TransferHistoryApi.TransferRecord> dataList) {
				if (generation == loadGeneration) listener.onSuccess(itemCount, dataList);
			}

			@Override
			public void onError(String errorMsg) {
				if (generation == loadGeneration) listener.onError(errorMsg);
			}
		};
	}

	private void refreshList() {
		// check adapter by current tab, if current adapter null will create one
		if (adapters[currentTab] == null) {
			if (currentTab == 0)
				adapters[currentTab] = new RecordAdapter(this, firstList);
			else
				adapters[currentTab] = new RecordAdapter(this, secondList);
		}

		// update list data
		listView.setVisibility(View.VISIBLE);
		noRecordText.setVisibility(View.GONE);
		if (shownAdapter != adapters[currentTab]) {
			shownAdapter = adapters[currentTab];
			listView.setAdapter(adapters[currentTab]);
		}
		
		// if has direction then find position
		if (pendingSerial > 0) {
			// The serial is cleared only once it is found, so if the target is not among the
			// loaded rows, each later page load searches again.
			int count = adapters[currentTab].getCount();
			for (int index = 0; index < count; index++) {
				TransferHistoryApi.TransferRecord record = (TransferHistoryApi.TransferRecord) adapters[currentTab].getItem(index);
				if (record.transferNo == pendingSerial) {
					pendingSerial = 0;		// clear serial
					listView.setSelection(index);
					break;
				}
			}
		}
		// start all visible animations
		handler.post(startAnimationsRunnable);
	}

	// update record status if record in ListView (this is required to do when transfer action result in webservice)
	private void updateRecordStatus(int serial, String message, int tagId, boolean isProcessing) {
		// find serial in first list
		for (TransferRecordItem item : firstList) {
			// The tab 0 list is searched first and only the first match is updated. A serial found
			// in neither list, such as one trimmed out of the window, is ignored.
			if (item.transferNo == serial) {
				item.status.message = message;
				item.status.code = tagId;
				item.processing = isProcessing;

				// refresh UI
				final RecordAdapter adapter = adapters[0];
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
				return;
			}
		}

		// find into second list
		for (TransferRecordItem item : secondList) {
			if (item.transferNo == serial) {
				item.status.message = message;
				item.status.code = tagId;
				item.processing = isProcessing;

				// refresh UI
				final RecordAdapter adapter = adapters[1];
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
				return;
			}
		}
	}

	/**
	 *  Type of dialog
	 */
	private enum DialogType {
		IMAGE_AGREE, IMAGE_CANCEL,
		ERROR, SUCCESS,
		SEND_CANCEL, RECEIVE_CANCEL
	}

	/**
	 * show alert dialog
	 *
	 * @param title
	 *            alert title message
	 * @param message
	 *            dialog message
	 * @param dialogType
	 *            flag of dialog type
	 */
	public void showDialog(String title, String message, DialogType dialogType) {
		// avoid dialog show in invalid activity
		if (isFinishing()) return;

		// store dialog type, easy to use for listener method to check;
		this.dialogType = dialogType;

		// use switch to update dialog settings
		switch (dialogType) {
			case IMAGE_AGREE:
				// create dialog instance
				imageDialog = new ImageHintDialog(this, ImageHintDialog.Style.AGREE, AppSetup.getLayoutScale());
				imageDialog.setButtonMode(ImageHintDialog.ButtonMode.SINGLE);
				imageDialog.setButton(R.string.transferCenter_dialog_agree, getResources().getColor(
						R.color.c1_white_01), R.drawable.system_float_btn_green);
				imageDialog.setListener(imageDialogListener);
				// The dialog closes itself after 2000 ms, unless the user has already closed it.
				imageDialog.show();

				// start delay task to dismiss dialog;
				handler.postDelayed(dismissImageRunnable, 2000);
				break;
			case IMAGE_CANCEL:
				// create dialog instance
				imageDialog = new ImageHintDialog(this, ImageHintDialog.Style.CANCEL, AppSetup.getLayoutScale());
				imageDialog.setButtonMode(ImageHintDialog.ButtonMode.SINGLE);
				imageDialog.setButton(R.string.transferCenter_dialog_cancel, getResources().getColor(
						R.color.c1_white_01), R.drawable.system_float_btn_red);
				imageDialog.setListener(imageDialogListener);
				imageDialog.show();

				// start delay task to dismiss dialog;
				handler.postDelayed(dismissImageRunnable, 2000);
				break;
			case ERROR:
			case SUCCESS:
				// create dialog instance
				CommonDialog dialog = createDialog(this, CommonDialog.Style.SINGLE);
				dialog.setTitleText(title);
				dialog.setTitleSize((float) (getResources().getDimension(R.dimen.text_size_17sp) * AppSetup
						.getLayoutScale()));
				dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
				dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
						R.drawable.common_selector_btn_black);
				dialog.setListener(dialogListener);
				dialog.show();
				break;
			case SEND_CANCEL:
			case RECEIVE_CANCEL:
				// create dialog instance
				CommonDialog cancelDialog = TransferCenterActivity.this
						.createDialog(this, CommonDialog.Style.NORMAL);

				// settings
				cancelDialog.setTitleText(title);
				cancelDialog.setMessage(message);
				cancelDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
				cancelDialog.setRightButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
						R.drawable.common_selector_btn_black);
				cancelDialog.setLeftButtonImage(R.drawable.system_common_btn_02word_spacing_cancel,
						R.drawable.common_selector_btn_black);
				cancelDialog.setListener(dialogListener);
				cancelDialog.show();
				break;
		}
	}

	/**
	 * Simple task to dismiss dialog.
	 */
	private Runnable dismissImageRunnable = new Runnable() {
		@Override
		public void run() {
			// remove runnable, prevent handler call this runnable twice
			handler.removeCallbacks(dismissImageRunnable);
			dismissImageDialog();
		}
	};

	/**
	 * Simple task to start all animation after list position unscrolled.
	 */
	private Runnable startAnimationsRunnable = new Runnable() {
		@Override
		public void run() {
			// This runs after a refresh and after scrolling stops, because getView sets the
			// drawable but never starts it.
			for (int index = 0; index < listView.getChildCount(); index++) {
				RecordAdapter.ViewHolder holder = (RecordAdapter.ViewHolder) listView.getChildAt(index).getTag();
				// Only rows marked animating with a visible image are started. The drawable is
				// expected to be the animation resource set in getView.
				if (holder != null && holder.animating && holder.animView.getVisibility() == View.VISIBLE) {
					Drawable drawable = holder.animView.getDrawable();
					((AnimationDrawable ) drawable).start();
				}
			}
		}
	};

	private void dismissImageDialog() {
		// dismiss common dialog
		dismissDialog();

		// dismiss dialog
		if (imageDialog != null && imageDialog.isShowing()) {
			// Clearing the pending auto-dismiss stops it from closing a later dialog stored in
			// imageDialog.
			handler.removeCallbacks(dismissImageRunnable);
			imageDialog.dismiss();

			imageDialog = null;
		}
	}

	@Override
	protected void onDestroyed() {
	}

	// show no result text for list, just call this method
	private void showEmptyView() {
		listView.setVisibility(View.GONE);
		noRecordText.setVisibility(View.VISIBLE);
	}

	/**
	 * <h1>Adapter class</h1> ListView adapter for displaying transfer record list.
	 */
	class RecordAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final List<TransferRecordItem> items;

		public RecordAdapter(Context context, List<TransferRecordItem> dataList) {
			inflater = LayoutInflater.from(context);
			this.items = dataList;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are never clickable; only the buttons inside a row handle clicks.
		 */
		@Override
		public boolean isEnabled(int position) {
			// return false, remove default item click draw (disable list)
			return false;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 使用item儲存view內容，並取出要顯示的物件
			TransferRecordItem item = (TransferRecordItem) getItem(position);

			// 第一次產生ViewHolder需要取得xml的物件
			ViewHolder holder = null;
			View itemView = null;
			if (convertView == null) {
				// 請到xml畫面拉出搞定的畫面再回到這邊綁定它
				itemView = inflater.inflate(R.layout.transfer_center_list_item, parent, false);

				holder = new ViewHolder((TextView) itemView.findViewById(R.id.transferCenterItem_tv_time),
						(TextView) itemView.findViewById(R.id.transferCenterItem_tv_number),
						(TextView) itemView.findViewById(R.id.transferCenterItem_tv_inAccount),
						(TextView) itemView.findViewById(R.id.transferCenterItem_tv_outAccount),
						(TextView) itemView.findViewById(R.id.transferCenterItem_tv_point),
						(CustomButton) itemView.findViewById(R.id.transferCenterItem_btn_agree),
						(CustomButton) itemView.findViewById(R.id.transferCenterItem_btn_cancel),
						(CustomButton) itemView.findViewById(R.id.transferCenterItem_btn_sender_cancel),
						(TextView) itemView.findViewById(R.id.transferCenterItem_tv_hintText),
						(ImageView) itemView.findViewById(R.id.transferCenterItem_iv_anim));

				// 才可以取回來
				itemView.setTag(holder);

				ViewScaler.scaleView(itemView, AppSetup.getLayoutScale());

				// add underline label, and anti alias font
				holder.pointText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				holder.pointText.getPaint().setAntiAlias(true);
			}
			// 第二次以後的顯示可以直接用已經綁定的holder
			else {
				// A recycled row still carries the previous record's views. Every optional view is
				// hidden and the drawable dropped so another record's buttons or animation cannot
				// show through.
				itemView = convertView;
				holder = (ViewHolder) convertView.getTag();

				holder.agreeButton.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.GONE);
				holder.senderCancelButton.setVisibility(View.GONE);
				holder.hintText.setVisibility(View.GONE);
				holder.animView.setVisibility(View.GONE);
				// delete resource, if not will be animated
				holder.animView.setImageDrawable(null);
			}

			// set click event
			RecordClickListener listener = new RecordClickListener(item);
			// A new listener is made on every bind so the buttons act on the record shown now, not
			// on the one the recycled view held before.
			holder.agreeButton.setOnClickListener(listener);
			holder.cancelButton.setOnClickListener(listener);
			holder.senderCancelButton.setOnClickListener(listener);

			// update basic content
			holder.timeText.setText(item.createDate);
			holder.numberText.setText(getString(R.string.transferCenter_number, item.transferNo));
			holder.inAccountText.setText(getString(R.string.transferCenter_in, item.receiveAccount));
			holder.outAccountText.setText(getString(R.string.transferCenter_out, item.sendAccount));
			// Points are shown rounded to a whole number with grouping, e.g. 12345.6 becomes
			// "12,346" in an English locale.
			holder.pointText.setText(getString(R.string.transferCenter_point, String.format("%,.0f", item.points)));

			// update other UI
			switch (item.status.code) {
				// State 1 offers agree and cancel, and state 2 offers convey. State 3 offers
				// convey only to the sender; otherwise it falls through to the message branch, as
				// every other state does.
				case 1:
					// show agree and cancel button
					holder.agreeButton.setVisibility(View.VISIBLE);
					holder.agreeButton.setText("");
					holder.agreeButton.setBackgroundResource(R.drawable.transfer_selector_btn_agree);
					holder.cancelButton.setVisibility(View.VISIBLE);
					break;
				case 2:
				case 3:
					// The break is inside this if, so a state 3 row for a non-sender reaches
					// default.
					if (item.status.code == 2 || item.isSender) {
						// show convey button
						holder.agreeButton.setVisibility(View.VISIBLE);
						holder.agreeButton.setTextSrc(R.drawable.system_common_btn_02word_convey);
						holder.agreeButton.setBackgroundResource(R.drawable.common_selector_btn_black);
						holder.cancelButton.setVisibility(View.GONE);

						break;
					}
				default:
					// show general message
					holder.hintText.setVisibility(View.VISIBLE);
					holder.hintText.setText(item.status.message);

					// cache animating status to prevent recycle mistake after scroll up or down
					holder.animating = item.processing;

					// show processing animation
					if (holder.animating) {
						holder.animView.setVisibility(View.VISIBLE);
						// set animation pic
						holder.animView.setImageResource(R.drawable.anim_transfer_processing);
						ViewScaler.scaleImage(holder.animView, AppSetup.getLayoutScale());
						// The layout params are scaled by the inverse of the layout scale, e.g. by
						// 0.5 at scale 2.0.
						ViewScaler.scaleLayoutParams(holder.animView.getLayoutParams(),
								1.0 / AppSetup.getLayoutScale());
					}
					break;
			}

			// set line background
			if (position % 2 == 0) itemView.setBackgroundResource(R.drawable.common_selector_list_bg1);
			else itemView.setBackgroundResource(R.drawable.common_selector_list_bg2);

			// 回傳設定完成的畫面及內容
			return itemView;
		}

		/**
		 * view holder for ListView adapter
		 */
		public class ViewHolder {
			public TextView timeText;
			public TextView numberText;
			public TextView inAccountText;
			public TextView outAccountText;
			public TextView pointText;
			public CustomButton agreeButton;
			public CustomButton cancelButton;
			public CustomButton senderCancelButton;
			public TextView hintText;
			public ImageView animView;
			public boolean animating = false;		// for cache animating status

			public ViewHolder(TextView timeText, TextView numberText, TextView inAccountText, TextView outAccountText,
							  TextView pointText, CustomButton agreeButton, CustomButton cancelButton,
							  CustomButton senderCancelButton, TextView hintText, ImageView animView) {
				this.timeText = timeText;
				this.numberText = numberText;
				this.inAccountText = inAccountText;
				this.outAccountText = outAccountText;
				this.pointText = pointText;
				this.agreeButton = agreeButton;
				this.cancelButton = cancelButton;
				this.senderCancelButton = senderCancelButton;
				this.hintText = hintText;
				this.animView = animView;
			}
		}
	}

	/**
	 *  item for transfer record list
	 */
	private class TransferRecordItem extends TransferHistoryApi.TransferRecord {
		/**
		 * This starts as true, so a newly loaded row in a message state shows the processing
		 * animation until updateRecordStatus clears it.
		 */
		boolean processing;
		public TransferRecordItem(TransferHistoryApi.TransferRecord record) {
			transferNo = record.transferNo;
			isSender = record.isSender ;
			createDate = record.createDate ;
			sendAccount = record.sendAccount ;
			receiveAccount = record.receiveAccount ;
			points = record.points ;
			// status is assigned, not copied, so updateRecordStatus changes the object shared with
			// the source record.
			status = record.status ;
			transType = record.transType;
			// default is processing
			processing = true;
		}
	}

	/**item click listener for list item button**/
	private class RecordClickListener implements OnClickListener {

		// call by view holder
		private final TransferHistoryApi.TransferRecord record;
		public RecordClickListener(TransferHistoryApi.TransferRecord record) {
			this.record = record;
		}

		/**
		 * selectedRecord is stored before anything is sent, because the SMS, verify and cancel
		 * callbacks read selectedRecord rather than this record.
		 */
		@Override
		public void onClick(View v) {
			// update selected record
			selectedRecord = record;
			int id = v.getId();

			if (id == R.id.transferCenterItem_btn_agree) {
				// State 1 answers the request directly, with code 1 meaning agree. Other states
				// reach here through the convey button.
				if (record.status.code == 1) {
					// show progress
					showProgress(getString(R.string.progress_message_connecting));

					// send confirm agreement
					TransferConfirmRequest request = new TransferConfirmRequest(new AgreeCallback(true));
					request.setParameter(record.transferNo, 1);
					request.send();
				} else if (ModelHelper.getBoolean(GlobalModel.ProfileSettings.phoneLock)) {
					showProgress(getString(R.string.progress_message_connecting));

					// for send GW phone lock
					SendSMSCodeRequest request =  new SendSMSCodeRequest(transferResponseListener);
					request.setParameter(selectedRecord.transferNo);
					request.send();
				} else {
					Intent intent = new Intent(TransferCenterActivity.this, TransferInputDialog.class);
					intent.putExtra("mode", 0);
					startActivityForResult(intent, 0);
				}
			} else if (id == R.id.transferCenterItem_btn_cancel) {
				if (record.status.code == 1) {
					// show progress
					showProgress(getString(R.string.progress_message_connecting));

					// send confirm disagreement
					TransferConfirmRequest request = new TransferConfirmRequest(new AgreeCallback(false));
					// Code 2 declines, the same as confirming the cancel dialog.
					request.setParameter(selectedRecord.transferNo, 2);
					request.send();
				} else {
					// show button dialog
					showDialog(getString(R.string.transferCenter_titleHint), getString(
							R.string.transferCenter_message_cancelHint), DialogType.SEND_CANCEL);
				}
			} else if (id == R.id.transferCenterItem_btn_sender_cancel) {
				// show button dialog
				showDialog(getString(R.string.transferCenter_titleHint), getString(
						R.string.transferCenter_message_cancelHint), DialogType.SEND_CANCEL);
			}
		}
	}

	/**
	 * listener to receive GW response (if phone lock enabled)
	 */
	private SendSMSCodeRequest.SendSMSCodeListener transferResponseListener = new SendSMSCodeRequest.SendSMSCodeListener() {
		@Override
		public void onSent(int errCode, String errMessage, String token) {
			dismissProgress();
			// errCode 0 means success. The token is passed to the input dialog as
			// "verification_code".
			if (errCode == 0) {
				// start input dialog
				Intent intent = new Intent(TransferCenterActivity.this, TransferInputDialog.class);
				intent.putExtra("mode", 1);
				intent.putExtra("verification_code", token);
				startActivityForResult(intent, 0);
			} else {
				showDialog(errMessage, null, DialogType.ERROR);
			}
		}

		@Override
		public void onError(String error) {
			RemoteLogger.error("receive confirm transfer response Error:\n" + error);
			dismissProgress();
			// show error
			showDialog(error, null, TransferCenterActivity.DialogType.ERROR);
		}
	};

	/**
	 * listener to receive verify GW response
	 */
	private TransferVerifyRequest.Listener verifyResponseListener = new TransferVerifyRequest.Listener() {
		@Override
		public void onSuccess(int serial, boolean verify, String message) {
			// dismiss waiting dialog
			dismissProgress();

			// check verify result
			if (verify) {
				String successMsg = getString(R.string.transferCenter_success,
						String.format("%,.0f", selectedRecord.points), selectedRecord.receiveAccount);

				// show transfer dialog, show success message
				showDialog(successMsg, null, DialogType.SUCCESS);

				// update transferring status
				updateRecordStatus(serial, message, 0, false);
			} else {
				// show transfer dialog, show error message
				showDialog(message, null, DialogType.ERROR);

				// update transferring status
				String pattern = "[0-9]";
				Pattern compile = Pattern.compile(pattern);
				Matcher m = compile.matcher(message);
				// If the message contains any digit, the state is set to 2, which shows the convey
				// button again so the transfer can be retried. Otherwise the row shows the fail
				// text with state 0. Both paths stop the animation.
				if (m.find()) {
					updateRecordStatus(serial, "", 2, false);
				} else {
					updateRecordStatus(serial, getString(R.string.transferCenter_fail), 0, false);
				}
			}
		}

		@Override
		public void onError(String error) {
			RemoteLogger.error("receive verification transfer response Error:\n" + error);
			dismissProgress();
			// show error
			showDialog(error, null, TransferCenterActivity.DialogType.ERROR);
		}
	};

	/**
	 * listener after get async response from simple transfer center
	 */
	private TransferMasterRequest.TransferMasterListener recordListener = new TransferMasterRequest.TransferMasterListener() {
		@Override
		public void onSuccess(int itemCount, List<TransferHistoryApi.TransferRecord> dataList) {
			// Zero rows ends loading for this tab. The empty view appears only if no earlier page
			// was loaded.
			if (itemCount > 0) {
				// parse input list and make them to item
				List<TransferRecordItem> items = new ArrayList<TransferRecordItem>();
				for (TransferHistoryApi.TransferRecord data : dataList) {
					items.add(new TransferRecordItem(data));
				}

				// next page
				pageIndexes[currentTab]++;
				// pageIndexes has just been advanced, and only after a successful load, so a
				// failed request retries the same page. A short page is taken to be the last one.
				if (itemCount < 30) {
					// disable load more
					listView.setPullLoadEnable(false);
				}

				// check and clear old items by load more offset,
				// old items will be removed when too many pages are loaded
				if ((pageIndexes[currentTab] - loadedOffsets[currentTab]) > 50) {
					// This keeps a sliding window of pages. On the 50th full page load,
					// pageIndexes becomes 51 and 51 - 0 > 50, so the offset rises to 1 and the 30
					// oldest rows are dropped before the new ones are added. The list then never
					// holds more than 49 pages (1,470 rows). Pull refresh is turned on so the
					// dropped pages can be fetched back.
					loadedOffsets[currentTab]++;
					// remove old items
					for (int index = 0; index < 30; index++)
						(currentTab == 0 ? firstList : secondList).remove(0);
					// enable pull refresh
					listView.setPullRefreshEnable(true);
				}

				// add to adapter
				if (currentTab == 0) firstList.addAll(items);
				else secondList.addAll(items);

				// show to user
				if (adapters[currentTab] == null) {
					// if adapter null, just refresh UI, it will create new adapter
					loadedOffsets[currentTab] = 0;		// clear offset
					// A tab's first load creates its adapter through refreshList and restarts the
					// window at offset 0.
					refreshList();
				} else {
					refreshList();
					adapters[currentTab].notifyDataSetChanged();
					// finish current pull events
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			} else {
				// show no result for empty list
				if (currentTab == 0) {
					if (firstList.size() == 0) showEmptyView();
				} else {
					if (secondList.size() == 0) showEmptyView();
				}
				listView.setPullLoadEnable(false);
			}

			// dismiss progress
			dismissProgress();
		}

		@Override
		public void onError(String errorMsg) {
			RemoteLogger.error("receive get transfer record response Error:\n" + errorMsg);
			// dismiss progress
			dismissProgress();
			listView.stopLoadMore();

			// show error
			showDialog(errorMsg, null, DialogType.ERROR);
		}
	};

	/**
	 * listener after get async response from more transfer center
	 */
	private TransferMasterRequest.TransferMasterListener moreRecordListener = new TransferMasterRequest.TransferMasterListener() {
		// Handles the page asked for by listListener.a(), which is page loadedOffsets[currentTab],
		// the newest page dropped from the front. Example: pages 2..50 are shown with offset 1 and
		// pageIndexes 51. Page 1 arrives, the offset becomes 0, pageIndexes becomes 50, and
		// trimming the last page (it may be short) from the end leaves pages 1..49.
		@Override
		public void onSuccess(int itemCount, List<TransferHistoryApi.TransferRecord> dataList) {
			// step back one offset
			loadedOffsets[currentTab]--;

			// back to first offset, disable pull refresh
			if (loadedOffsets[currentTab] == 0) listView.setPullRefreshEnable(false);

			// retreat one page
			pageIndexes[currentTab]--;

			// parse input list and make them to item
			List<TransferRecordItem> items = new ArrayList<TransferRecordItem>();
			for (TransferHistoryApi.TransferRecord data : dataList) {
				items.add(new TransferRecordItem(data));
			}

			// store old list into temp list
			if (currentTab == 0) {
				// add old items
				List<TransferRecordItem> temp = new ArrayList<TransferRecordItem>();
				temp.addAll(firstList);
				// clear and store new list
				firstList.clear();
				firstList.addAll(items);
				// add old items to new list
				firstList.addAll(temp);

				// remove one page of old items from the end
				while (firstList.size() > (pageIndexes[currentTab] - 1 - loadedOffsets[currentTab]) * 30) {
					firstList.remove(firstList.size() - 1);
				}
			} else {
				// add old items
				List<TransferRecordItem> temp = new ArrayList<TransferRecordItem>();
				temp.addAll(secondList);
				// clear and store new list
				secondList.clear();
				secondList.addAll(items);
				// add old items to new list
				secondList.addAll(temp);

				// clear old items
				while (secondList.size() > (pageIndexes[currentTab] - 1 - loadedOffsets[currentTab]) * 30) {
					secondList.remove(secondList.size() - 1);
				}
			}

			// the removed page can be loaded again
			listView.setPullLoadEnable(true);

			// after insert all data, notify adapter change
			adapters[currentTab].notifyDataSetChanged();
			// for clear current event
			listView.stopRefresh();
			listView.stopLoadMore();
			// dismiss progress
			dismissProgress();
		}

		@Override
		public void onError(String errorMsg) {
			RemoteLogger.error("receive get transfer record response Error:\n" + errorMsg);
			// dismiss progress
			dismissProgress();
			listView.stopRefresh();

			// show error
			showDialog(errorMsg, null, DialogType.ERROR);
		}
	};

	// private member, for handler use
	private Handler handler = new Handler();

	/**
	 * Click listener of buttons.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.topbar_btn_back) {
				finish();
			} else if (id == R.id.transferCenter_btn_confirm) {
				// Switching tabs always reloads from page 1. The list is cleared in place, so the
				// existing adapter stays bound to it.
				switchTab(0);

				// reset current offset
				firstList.clear();
				loadedOffsets[0] = 0;
				pageIndexes[0] = 1;

				// show waiting dialog
				showProgress(getString(R.string.progress_message_loading));

				TransferMasterRequest request = new TransferMasterRequest(recordListener);
				request.setParameter(1, 1, pageIndexes[0], 30);
				request.send();

			} else if (id == R.id.transferCenter_btn_transfer) {
				switchTab(1);

				// reset current offset
				secondList.clear();
				loadedOffsets[1] = 0;
				pageIndexes[1] = 1;

				// show waiting dialog
				showProgress(getString(R.string.progress_message_loading));

				TransferMasterRequest request = new TransferMasterRequest(recordListener);
				request.setParameter(1, 2, pageIndexes[1], 30);
				request.send();
			}
		}
	};

	/**
	 * listener to receive list pull down event
	 */
	private XListView.IXListViewListener listListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// check type by currentTab
			int typeId = (currentTab == 0) ? 1 : 2;

			// query list again
			TransferMasterRequest request = new TransferMasterRequest(moreRecordListener);
			// Requests the newest page dropped from the front, e.g. page 1 when the offset is 1.
			request.setParameter(1, typeId , loadedOffsets[currentTab], 30);
			request.send();
		}

		@Override
		public void onLoadMore() {
			// check type by currentTab
			int typeId = (currentTab == 0) ? 1 : 2;

			// query next page from server
			TransferMasterRequest request = new TransferMasterRequest(forCurrentLoad(recordListener));
			// Requests the next page into recordListener, which appends it.
			request.setParameter(1, typeId, pageIndexes[currentTab], 30);
			request.send();
		}
	};

	/**
	 * listener to receive list scroll event
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Animations are restarted once scrolling settles.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// scroll change to stop will start all visible animation
			if (scrollState == SCROLL_STATE_IDLE) handler.post(startAnimationsRunnable);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * listener to receive confirm GW response
	 */
	private class AgreeCallback implements TransferConfirmRequest.TransferConfirmListener {
		private final boolean agree;

		public AgreeCallback(boolean agree) {
			this.agree = agree;
		}

		/**
		 * showDialog stores IMAGE_AGREE or IMAGE_CANCEL just before the status update. The record
		 * therefore keeps its processing animation only after an accepted agree, and its state
		 * becomes 0.
		 */
		@Override
		public void onSuccess(int serial, boolean result, String message) {
			// dismiss waiting dialog
			dismissProgress();
			// check confirm response success or not
			if (result) {
				// show transfer result
				showDialog(null, null, (agree ? DialogType.IMAGE_AGREE : DialogType.IMAGE_CANCEL));

				// update status
				updateRecordStatus(serial, message, 0, (dialogType == DialogType.IMAGE_AGREE));	// always process if press agree
			}
		}

		@Override
		public void onError(String error) {
			RemoteLogger.error("receive agree transfer response Error:\n" + error);
			dismissProgress();
			// show error
			showDialog(error, null, DialogType.ERROR);
		}
	}

	/**
	 * dialog listener
	 */
	private CommonDialog.OnConfirmListener dialogListener = new CommonDialog.OnConfirmListener() {
		@Override
		public void onConfirm() {
			// dismiss error dialog
			dismissDialog();

			// confirm event, mean submit cancel agreement to webservice
			if (dialogType == DialogType.SEND_CANCEL) {
				// show progress
				showProgress(getString(R.string.progress_message_connecting));

				// send confirm disagreement
				TransferConfirmRequest request = new TransferConfirmRequest(new AgreeCallback(false));
				// Both cancel dialog types send code 2 for selectedRecord.
				request.setParameter(selectedRecord.transferNo, 2);
				request.send();
			} else if (dialogType == DialogType.RECEIVE_CANCEL) {
				// show progress
				showProgress(getString(R.string.progress_message_connecting));

				// send confirm disagreement
				TransferConfirmRequest request = new TransferConfirmRequest(new AgreeCallback(false));
				request.setParameter(selectedRecord.transferNo, 2);
				request.send();
			}
		}

		@Override
		public void onCancel() {
			// dismiss error dialog
			dismissDialog();
		}

		@Override
		public void onDismiss() {
			// dismiss error dialog
			dismissDialog();
		}
	};

	/**
	 * listener of image hint dialog
	 */
	private ImageHintDialog.HintClickListener imageDialogListener = new ImageHintDialog.HintClickListener() {
		@Override
		public void onLeftClick() {
			imageDialog.dismiss();
		}

		@Override
		public void onRightClick() {
			imageDialog.dismiss();
		}

		@Override
		public void onSingleClick() {
			handler.removeCallbacks(dismissImageRunnable);
			imageDialog.dismiss();
		}
	};
}
