/*
 * Shows the user's lucky-bag events as a grid of three icons per list row, and lets the user claim
 * one by tapping its icon. initData builds the list and sends a LuckyBagListRequest, and
 * luckyBagListCallback pads the shared luckyBagItems so its size is a multiple of three before
 * rebuilding the adapter. A tap sends a GiftLockRequest, luckyBagGetCallback shows the outcome in
 * a dialog, and closing that dialog reloads the list through the same callback. That reload also
 * puts back the click listeners that a tap removes.
 */
package com.cydetro.prime.ui.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;
import com.cydetro.prime.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.UiUtils;
import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.ActivityApi;
import sgt.utils.website.api.EventListApi;
import sgt.utils.website.request.GiftLockRequest;
import sgt.utils.website.request.LuckyBagListRequest;

public class LuckyBagActivity extends TopBarActivity {
	
	/**
	 * Records which kind of dialog is open, so that dialogCallback can read it after the dialog
	 * closes.
	 */
	private enum DialogType {
		GIFT_LOCK,
		GET_HINT
	}

	private ListView listView = null;
	/**
	 * The adapter holds this same list by reference. The callbacks clear it, refill it and then
	 * call refreshAdapter. After every fill its size is a multiple of three, which getView needs
	 * because it reads three entries per row.
	 */
	private List<EventListApi.Event> luckyBagItems = new ArrayList<EventListApi.Event>();
	private LuckyBagAdapter adapter = null;
	private DialogType dialogType = DialogType.GIFT_LOCK;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_only_listview;
	}

	@Override
	protected void initData() {
		initTopBar();
		// The list view must be set up before the request goes out, because the callback's
		// refreshAdapter calls setAdapter on listView.
		initListView();
		
		// send request
		showProgress(getString(R.string.progress_message_connecting));
		LuckyBagListRequest luckyBagListRequest = new LuckyBagListRequest(luckyBagListCallback);
		luckyBagListRequest.send();
	}
	
	private void initTopBar() { // init top bar
		setTitleText(getString(R.string.luckyBag_title));
		setBackTextRes(R.string.topbar_btn_back); // set back
		setBackClickListener(backClickListener);
		setNextVisible(false);
	}
	
	private void initListView() { // init views
		listView = (ListView) findViewById(R.id.onlyList_lv_myList);
		RelativeLayout headerLayout = new RelativeLayout(this);
		TextView infoText = new TextView(this);
		infoText.setText(R.string.luckyBag_hint);
		infoText.setTextColor(getResources().getColor(R.color.c3_gray_01));
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
		infoText.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams textlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textlayoutParams.topMargin = (int) getResources().getDimension(R.dimen.common_margin_thin);
		textlayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.common_margin_thin);
		headerLayout.addView(infoText, textlayoutParams);
		// Only the header is scaled here. Row views are scaled by the adapter as they are
		// inflated.
		ViewScaler.scaleView(headerLayout, AppSetup.getLayoutScale());
		
		// An empty spacer with a fixed height of the thin margin, so the last row does not touch
		// the bottom edge.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.common_margin_thin));
		View footerLayout = new View(this);
		footerLayout.setLayoutParams(params);
		
		// Passing false for isSelectable keeps the hint header and the spacer from taking focus or
		// clicks.
		listView.addHeaderView(headerLayout, null, false);
		listView.addFooterView(footerLayout, null, false);
	}
	
	private void refreshAdapter() {
		// A new adapter binds every icon again, which puts back the click listeners that
		// ItemClickListener removes from tapped icons.
		adapter = new LuckyBagAdapter(this, luckyBagItems);
		listView.setAdapter(adapter);
	}
	
	/**
	 * The type is stored in a field for onConfirm. GET_HINT dialogs use the smaller message text
	 * size for their title.
	 */
	protected void showDialog(String hint, String detail, DialogType dialogType) {
		if (isFinishing())
			return;
		this.dialogType = dialogType;
		CommonDialog dialog = createDialog(this, CommonDialog.Style.SINGLE);
		dialog.setTitleText(hint);
		if (this.dialogType == DialogType.GET_HINT)
			dialog.setTitleSize(getResources().getDimension(R.dimen.text_size_dialog_message));
		dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
		dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
		dialog.setListener(dialogCallback);
		dialog.show();
	}

	// set back click listener
	private OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Dismiss, cancel and confirm all take the same path, so every way of closing the dialog
	 * dismisses it and may reload the list.
	 */
	private CommonDialog.OnConfirmListener dialogCallback = new CommonDialog.OnConfirmListener() {	
		@Override
		public void onDismiss() {
			onConfirm();
		}
		
		@Override
		public void onCancel() {
			onConfirm();
		}
		
		@Override
		public void onConfirm() {
			dismissDialog();
			// DialogType has only these two values, so this holds for every dialog and each close
			// reloads the list.
			if (dialogType == DialogType.GIFT_LOCK || dialogType == DialogType.GET_HINT) {
				// refresh lucky bag list
				showProgress(getString(R.string.progress_message_connecting));
				LuckyBagListRequest luckyBagListRequest = new LuckyBagListRequest(luckyBagListCallback);
				luckyBagListRequest.send();
			}
		}
	};
	
	private LuckyBagListRequest.LuckyBagListListener luckyBagListCallback = new LuckyBagListRequest.LuckyBagListListener() {
		
		@Override
		public void onSuccess(List<EventListApi.Event> response) {
			dismissProgress();
			luckyBagItems.clear();
			luckyBagItems.addAll(response);
			// add fake columns
			if (response.size() >= 12) {
				if (response.size() % 3 > 0) { // lines should be 3 columns
					int columnToFill = 3 - response.size() % 3;
					for (int i = 0; i < columnToFill; i++) {
						EventListApi.Event fakeEvent = new EventListApi.Event();
						luckyBagItems.add(fakeEvent);
					}
				}
			} else { // set 12 blocks
				for (int i = response.size(); i < 12; i++) { // 12 blocks to display in layout
					EventListApi.Event fakeEvent = new EventListApi.Event();
					luckyBagItems.add(fakeEvent);
				}
			}
			refreshAdapter();
		}

		@Override
		public void onError(String errorMessage) {
			RemoteLogger.error("receive get lucky bag list response Error:\n" + errorMessage);
			dismissProgress();
			luckyBagItems.clear();
			// On error the grid still shows 12 empty, disabled cells instead of an empty list.
			for (int i = 0; i < 12; i++) { // create fake data for adapter to generate
				EventListApi.Event fakeEvent = new EventListApi.Event();
				luckyBagItems.add(fakeEvent);
			}
			refreshAdapter();
		}
	};
	
	private GiftLockRequest.GiftLockListener luckyBagGetCallback = new GiftLockRequest.GiftLockListener() {
		
		@Override
		public void onSuccess(ActivityApi.ActivityResult response) {
			dismissProgress();
			// A result of 1 shows the item won. Any other result shows the server's actResult
			// text, marked GIFT_LOCK.
			if (response.result == 1) { // success
				// For this one item id the item value is put in front of the name, so an itemValue
				// of "100" and an itemName of "X" show as "100X".
				if (response.itemId.equals("1000006")) {
					String bonusString = response.itemValue + response.itemName;
					showDialog(getString(R.string.luckyBag_get, bonusString), null, DialogType.GET_HINT);
				} else {
					showDialog(getString(R.string.luckyBag_get, response.itemName), null, DialogType.GET_HINT);
				}
			} else {
				showDialog(response.actResult, null, DialogType.GIFT_LOCK);
			}
		}

		@Override
		public void onError(String errorMessage) {
			RemoteLogger.error("receive get lucky bag list response Error:\n" + errorMessage);
			dismissProgress();
			showDialog(errorMessage, null, DialogType.GIFT_LOCK);
		}
	};
	
	/**
	 * Each adapter position is one row made of items[position*3] to items[position*3+2].
	 */
	private class LuckyBagAdapter extends BaseAdapter {
		
		private List<EventListApi.Event> items;
		private final LayoutInflater inflater;
		
		public LuckyBagAdapter(Context context, List<EventListApi.Event> events) {
			inflater = LayoutInflater.from(context);
			items = events;
		}

		@Override
		public int getCount() {
			// This is the number of rows, rounded up. For example, 14 items give 4 + 1 = 5 rows.
			int columnCount = items.size() / 3;
			if (items.size() % 3 > 0)
				columnCount += 1;
			return columnCount;
		}

		@Override
		public Object getItem(int position) {
			// Returns only the first event of the row.
			return items.get(position * 3);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows themselves are not clickable. Taps reach only the icon listeners set in
			// getView.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			View mView = null;
			if (convertView == null) {
				mView = inflater.inflate(R.layout.lucky_bag_list_item, parent, false);
				holder = new ItemViewHolder(mView);
				mView.setTag(holder);
				ViewScaler.scaleView(mView, AppSetup.getLayoutScale());
			} else {
				holder = (ItemViewHolder) convertView.getTag();
				mView = convertView;
			}
			// An event with a positive actId fills the cell. Any other event, such as a padding
			// placeholder, clears the cell and disables its icon.
			EventListApi.Event detail = items.get(position * 3);
			if (detail.actId > 0) {
				// Keeps only the text before the first space of each date, which drops any time
				// part.
				holder.startDateViews[0].setText(getString(R.string.luckyBag_start, detail.startDate.split(" ")[0]));
				holder.endDateViews[0].setText(getString(R.string.luckyBag_end, detail.deadlineDate.split(" ")[0]));
				holder.icons[0].setTag(detail.picUrl);
				ImageHelper.loadImage(detail.picUrl, holder.icons[0], 
						AppSetup.MyTreasureIcon.width, AppSetup.MyTreasureIcon.height, 
						AppSetup.MyTreasureIcon.reserved, 0, detail.picUrl);
				holder.icons[0].setEnabled(true);
			} else {
				// A recycled row may still show an earlier event, so the cell's image, texts and
				// enabled state are reset.
				holder.icons[0].setImageDrawable(null);
				holder.startDateViews[0].setText("");
				holder.endDateViews[0].setText("");
				holder.icons[0].setEnabled(false);
			}
			
			detail = items.get(position * 3 + 1);
			if (detail.actId > 0) {
				holder.startDateViews[1].setText(getString(R.string.luckyBag_start, detail.startDate.split(" ")[0]));
				holder.endDateViews[1].setText(getString(R.string.luckyBag_end, detail.deadlineDate.split(" ")[0]));
				holder.icons[1].setTag(detail.picUrl);
				ImageHelper.loadImage(detail.picUrl, holder.icons[1], 
						AppSetup.MyTreasureIcon.width, AppSetup.MyTreasureIcon.height, 
						AppSetup.MyTreasureIcon.reserved, 0, detail.picUrl);
				holder.icons[1].setEnabled(true);
			} else {
				holder.icons[1].setImageDrawable(null);
				holder.startDateViews[1].setText("");
				holder.endDateViews[1].setText("");
				holder.icons[1].setEnabled(false);
			}
			
			detail = items.get(position * 3 + 2);
			if (detail.actId > 0) {
				holder.startDateViews[2].setText(getString(R.string.luckyBag_start, detail.startDate.split(" ")[0]));
				holder.endDateViews[2].setText(getString(R.string.luckyBag_end, detail.deadlineDate.split(" ")[0]));
				holder.icons[2].setTag(detail.picUrl);
				ImageHelper.loadImage(detail.picUrl, holder.icons[2], 
						AppSetup.MyTreasureIcon.width, AppSetup.MyTreasureIcon.height, 
						AppSetup.MyTreasureIcon.reserved, 0, detail.picUrl);
				holder.icons[2].setEnabled(true);
			} else {
				holder.icons[2].setImageDrawable(null);
				holder.startDateViews[2].setText("");
				holder.endDateViews[2].setText("");
				holder.icons[2].setEnabled(false);
			}
			
			// Each bind attaches a new listener that carries that cell's actId. Placeholder cells
			// get one as well, but their icons are disabled.
			holder.icons[0].setOnClickListener(new ItemClickListener(items.get(position * 3).actId));
			holder.icons[1].setOnClickListener(new ItemClickListener(items.get(position * 3 + 1).actId));
			holder.icons[2].setOnClickListener(new ItemClickListener(items.get(position * 3 + 2).actId));
			
			return mView;
		}
		
		private class ItemViewHolder {
			
			private ImageView[] icons = new ImageView[3];
			private TextView[] startDateViews = new TextView[3];
			private TextView[] endDateViews = new TextView[3];
			
			public ItemViewHolder(View mView) {
				icons[0] = (ImageView) mView.findViewById(R.id.luckyBag_iv_icon01);
				icons[1] = (ImageView) mView.findViewById(R.id.luckyBag_iv_icon02);
				icons[2] = (ImageView) mView.findViewById(R.id.luckyBag_iv_icon03);
				startDateViews[0] = (TextView) mView.findViewById(R.id.luckyBag_tv_startDate01);
				startDateViews[1] = (TextView) mView.findViewById(R.id.luckyBag_tv_startDate02);
				startDateViews[2] = (TextView) mView.findViewById(R.id.luckyBag_tv_startDate03);
				endDateViews[0] = (TextView) mView.findViewById(R.id.luckyBag_tv_endDate01);
				endDateViews[1] = (TextView) mView.findViewById(R.id.luckyBag_tv_endDate02);
				endDateViews[2] = (TextView) mView.findViewById(R.id.luckyBag_tv_endDate03);
			}
		}
		
		private class ItemClickListener implements OnClickListener {

			private long itemId;
			
			public ItemClickListener(long id) {
				itemId = id;
			}
			
			@Override
			public void onClick(View v) {
				// Repeated quick taps are dropped before anything is sent.
				if (UiUtils.isFastClick()) // for click guard
					return;
				// The icon drops its own listener so it cannot send a second claim. The listener
				// returns only when the list reloads after the result dialog closes.
				v.setOnClickListener(null);
				// send request
				showProgress();
				GiftLockRequest giftLockRequest = new GiftLockRequest(luckyBagGetCallback);
				giftLockRequest.setParameter(itemId);
				giftLockRequest.send();
			}
		}
	}

}
