/*
 * Lists the user's collect-the-pieces events, each with five reward pieces and an exchange button
 * that is enabled only once every piece has a non-zero count. Loading is chained: the event list
 * request fills collectWordItems, then a member-count request attaches each event's reward pieces,
 * drops events with fewer than five, and builds the adapter over the shared list. The progress
 * indicator opened in initData stays up across both requests. A successful exchange shows a hint
 * dialog whose confirmation re-runs the count request, so the rows refresh with updated
 * quantities.
 */
package com.cydetro.prime.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;
import com.cydetro.prime.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.UiUtils;
import sgt.utils.website.api.EventItemsApi;
import sgt.utils.website.api.VTCardListApi;
import sgt.utils.website.request.VTCardExchangeRequest;
import sgt.utils.website.request.VTCardListRequest;
import sgt.utils.website.request.VTCardMemberCountRequest;

public class CollectWordActivity extends TopBarActivity {
	/**
	 * Shared by both response listeners and the adapter: filled from the event list, given rewards
	 * by the count response, then filtered in place.
	 */
	private List<CollectWordItem> collectWordItems = new ArrayList<>();
	private ListView wordListView;
	private CollectWordAdapter wordAdapter = null;

	/**
	 * Kind of dialog on screen; dialogListener.onConfirm reads it to choose between reloading
	 * counts, closing the screen, or only dismissing.
	 */
	private DialogType dialogType = DialogType.MESSAGE;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_only_listview;
	}

	@Override
	protected void initData() {
		initTopBar();
		bindViews();

		// Not dismissed here or in wordRuleListener.onSuccess; the count listener or an error
		// handler closes it after the second request.
		showProgress(getString(R.string.progress_message_processing));
		new VTCardListRequest(wordRuleListener).send();
	}

	private void initTopBar() {
		setTitleText(getString(R.string.collectWord_topbar_title));
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(backClickListener);
		setNextVisible(false);
	}

	private void bindViews() {
		wordListView = (ListView) findViewById(R.id.onlyList_lv_myList);
	}

	private void showWordList() {
		// Builds a new adapter over the same list on each call, which happens after every
		// successful count load.
		wordAdapter = new CollectWordAdapter(this, collectWordItems);
		wordListView.setAdapter(wordAdapter);
	}

	protected void showDialog(String title, String message, DialogType messageType) {
		if (isFinishing()) return;

		dialogType = messageType;

		CommonDialog dialog = createDialog(this, CommonDialog.Style.SINGLE);
		dialog.setTitleText(title);
		// The exchange-success hint uses the message text size for its title.
		if (dialogType == DialogType.GET_HINT) {
			dialog.setTitleSize(getResources().getDimension(R.dimen.text_size_dialog_message));
		}
		dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
		dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
		dialog.setListener(dialogListener);
		dialog.show();
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.topbar_btn_back) {
				finish();
			}
		}
	};

	private CommonDialog.OnConfirmListener dialogListener = new CommonDialog.OnConfirmListener() {
		@Override
		public void onConfirm() {
			dismissDialog();

			// Confirming a successful-exchange hint reloads the counts so the exchanged row shows
			// updated quantities; an ERROR dialog closes the screen, and MESSAGE only dismisses.
			if (dialogType == DialogType.GET_HINT) {
				showProgress(getString(R.string.progress_message_connecting));
				(new VTCardMemberCountRequest(wordCountListener)).send();
			} else if (dialogType == DialogType.ERROR) {
				finish();
			}
		}

		@Override
		public void onCancel() {
			dismissDialog();
			//Cancel
		}

		@Override
		public void onClose() {
			dismissDialog();
		}
	};

	private VTCardListRequest.Listener wordRuleListener = new VTCardListRequest.Listener() {
		@Override
		public void onSuccess(List<VTCardListApi.EventInfo> eventList) {
			// Cleared before rebuilding, so the list holds only this response's events.
			collectWordItems.clear();
			for (VTCardListApi.EventInfo info : eventList) {
				// Each item starts with no rewards; the count request sent next attaches them.
				CollectWordItem item = new CollectWordItem(info);
				collectWordItems.add(item);
			}
			(new VTCardMemberCountRequest(wordCountListener)).send();
		}

		@Override
		public void onError(String message) {
			RemoteLogger.error("receive get collect word rule list response Error:\n" + message);
			dismissProgress();
			showDialog(message, null, DialogType.ERROR);
		}
	};

	private VTCardMemberCountRequest.Listener wordCountListener = new VTCardMemberCountRequest.Listener() {
		@Override
		public void onSuccess(List<EventItemsApi.EventGroup> eventCountList) {
			// Attaches each group to the first item whose gameId equals the group's eventId; items
			// with no matching group keep null rewards and are removed below.
			for (EventItemsApi.EventGroup eventGroup : eventCountList) {
				for (CollectWordItem item : collectWordItems) {
					if (eventGroup.eventId.equals(item.gameId)) {
						item.rewards = eventGroup.items;
						break;
					}
				}
			}

			// Items without a group of at least five pieces cannot fill a row, so they are not shown.
			for (int i = collectWordItems.size() - 1; i >= 0; i--) {
				// Walks backwards so that removing index i does not shift the items still to be
				// visited.
				List<EventItemsApi.EventItem> rewards = collectWordItems.get(i).rewards;
				if (rewards == null || rewards.size() < 5) {
					collectWordItems.remove(i);
				}
			}

			dismissProgress();
			showWordList();
		}

		@Override
		public void onError(String message) {
			RemoteLogger.error("receive get collect word count list response Error:\n" + message);
			dismissProgress();
			showDialog(message, null, DialogType.ERROR);
		}
	};

	private VTCardExchangeRequest.Listener exchangeListener = new VTCardExchangeRequest.Listener() {
		@Override
		public void onSuccess(int status, String message, String itemName) {
			dismissProgress();

			// Status 1 means the exchange succeeded and leads to the GET_HINT dialog, whose
			// confirm reloads counts; any other status shows the server message without reloading.
			if (status == 1) {
				//兌換成功
				showDialog(getString(R.string.luckyBag_get, itemName), null, DialogType.GET_HINT);
			} else {
				//兌換失敗
				showDialog(message, null, DialogType.MESSAGE);
			}
		}

		@Override
		public void onError(String error) {
			RemoteLogger.error("receive exchange collect word  response Error:\n" + error);
			dismissProgress();
			// Exchange failures use MESSAGE, so unlike load failures they leave the screen open.
			showDialog(error, null, DialogType.MESSAGE);
		}
	};


	/**
	 * Holds the activity's list reference itself, so it shows whatever the count response left in
	 * that list.
	 */
	private class CollectWordAdapter extends BaseAdapter {
		private List<CollectWordItem> items;
		private final LayoutInflater inflater;


		public CollectWordAdapter(Context context, List<CollectWordItem> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final so the exchange click listener below can capture this row's item.
			final CollectWordItem item = items.get(position);
			View view;
			ViewHolder holder;
			if (convertView == null) {
				view = inflater.inflate(R.layout.collect_word_list_item, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
				// Scaling runs only when a row is first inflated, so recycled rows are not scaled
				// again.
				ViewScaler.scaleView(view, AppSetup.getLayoutScale());
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			holder.gameNameView.setText(item.gameName);
			holder.timeView.setText(item.time);
			boolean completed = true;
			// Shows exactly the first five pieces; the filter in the count listener guarantees at
			// least five rewards. Any piece with quantity 0 is tinted and greyed and marks the row
			// incomplete; for example, counts 1, 2, 0, 3, 1 leave completed false.
			for (int i = 0; i < 5; i++) {
				EventItemsApi.EventItem rewardItem = item.rewards.get(i);
				holder.collectCounts[i].setText(String.valueOf(rewardItem.quantity));
				holder.collectIcons[i].setTag(rewardItem.imageUrl);
				if (rewardItem.quantity == 0) {
					UiUtils.applyTint(holder.collectCounts[i], true);
					holder.collectCounts[i].setTextColor(getResources().getColor(R.color.c12_gray_06));
					ImageHelper.loadImage(
						rewardItem.imageUrl,
						holder.collectIcons[i], AppSetup.CollectWordIcon.width, AppSetup.CollectWordIcon.height, AppSetup.CollectWordIcon.reserved,
						2,
						rewardItem.imageUrl, true
					);

					completed = false;
				} else {
					UiUtils.applyTint(holder.collectCounts[i], false);
					holder.collectCounts[i].setTextColor(getResources().getColor(R.color.c1_white_01));
					ImageHelper.loadImage(
						rewardItem.imageUrl,
						holder.collectIcons[i], AppSetup.CollectWordIcon.width, AppSetup.CollectWordIcon.height, AppSetup.CollectWordIcon.reserved,
						2,
						rewardItem.imageUrl, false
					);
				}
			}

			holder.exchangeIconView.setTag(item.exchangeIconUrl);
			// The exchange icon receives the opposite of completed as its final flag, the same
			// value used to tint the button.
			ImageHelper.loadImage(
				item.exchangeIconUrl,
				holder.exchangeIconView, AppSetup.CollectWordIcon.width, AppSetup.CollectWordIcon.height, AppSetup.CollectWordIcon.reserved,
				2,
				item.exchangeIconUrl,
				!completed
			);

			UiUtils.applyTint(holder.exchangeButton, !completed);

			// Both branches set the listener and the enabled state because convertView may be a
			// recycled row that showed another item.
			if (completed) {
				holder.exchangeButton.setEnabled(true);
				holder.exchangeButton.setTextColor(getResources().getColor(R.color.c1_white_01));
				holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgress(getString(R.string.progress_message_processing));
						VTCardExchangeRequest request = new VTCardExchangeRequest(exchangeListener);
						// Exchanges by the item's gameId and rewardId; the result goes to
						// exchangeListener.
						request.setParameter(item.gameId, item.rewardId);
						request.send();
					}
				});
			} else {
				holder.exchangeButton.setOnClickListener(null);
				holder.exchangeButton.setEnabled(false);
				holder.exchangeButton.setTextColor(getResources().getColor(R.color.c12_gray_06));
			}


			return view;
		}

		/**
		 * Caches the row's views, indexed 0 to 4 for the five pieces, so recycled rows skip
		 * findViewById.
		 */
		private class ViewHolder {
			private TextView gameNameView, timeView;
			private ImageView exchangeIconView;
			private ImageView[] collectIcons = new ImageView[5];
			private TextView[] collectCounts = new TextView[5];
			private TextView exchangeButton;

			public ViewHolder(View view) {
				gameNameView = (TextView) view.findViewById(R.id.collectWord_tv_gameName);
				timeView = (TextView) view.findViewById(R.id.collectWord_tv_time);
				collectIcons[0] = (ImageView) view.findViewById(R.id.collectWord_iv_collect01);
				collectIcons[1] = (ImageView) view.findViewById(R.id.collectWord_iv_collect02);
				collectIcons[2] = (ImageView) view.findViewById(R.id.collectWord_iv_collect03);
				collectIcons[3] = (ImageView) view.findViewById(R.id.collectWord_iv_collect04);
				collectIcons[4] = (ImageView) view.findViewById(R.id.collectWord_iv_collect05);
				collectCounts[0] = (TextView) view.findViewById(R.id.collectWord_tv_count01);
				collectCounts[1] = (TextView) view.findViewById(R.id.collectWord_tv_count02);
				collectCounts[2] = (TextView) view.findViewById(R.id.collectWord_tv_count03);
				collectCounts[3] = (TextView) view.findViewById(R.id.collectWord_tv_count04);
				collectCounts[4] = (TextView) view.findViewById(R.id.collectWord_tv_count05);
				exchangeIconView = (ImageView) view.findViewById(R.id.collectWord_iv_exchange);
				exchangeButton = (TextView) view.findViewById(R.id.collectWord_tv_exchangeBtn);
			}
		}
	}

	/**
	 * One event row, built from the list response; rewards stays null until the count response
	 * supplies a matching group.
	 */
	private class CollectWordItem {
		public String gameId;
		public int rewardId;
		public String description;
		public String gameName;
		public String time;
		public String exchangeIconUrl;

		public List<EventItemsApi.EventItem> rewards;

		public CollectWordItem(VTCardListApi.EventInfo eventInfo) {
			gameId = eventInfo.eventId;
			rewardId = eventInfo.vtItemId;
			description = eventInfo.memo;
			gameName = eventInfo.gameName;
			time = eventInfo.endDate;
			exchangeIconUrl = eventInfo.imageUrl;
		}
	}

	/**
	 * MESSAGE only dismisses, GET_HINT reloads counts on confirm, and ERROR closes the screen.
	 */
	private enum DialogType {MESSAGE, GET_HINT, ERROR}

}
