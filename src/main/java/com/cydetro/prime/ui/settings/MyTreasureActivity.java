/*
 * Shows the user's treasure cards in a list that can be filtered by game and by deadline. initData
 * shows a progress message and sends GetTreasureCardRequest; on success the cards are stored in
 * allTreasures, and refreshList builds shownTreasures from the current filters. The two selector
 * buttons start GameNameActivity and DeadlineActivity for a result. onActivityResult turns each
 * answer into gameFilter or deadlineFilter and then calls refreshList again. TreasureAdapter draws
 * shownTreasures using one recycled row layout.
 */
package com.cydetro.prime.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;
import com.cydetro.prime.util.GameNameListManager;
import com.cydetro.prime.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.CardListApi.Card;
import sgt.utils.website.request.GetTreasureCardRequest;

public class MyTreasureActivity extends TopBarActivity {
	
	// Game type selector
	private RelativeLayout gameTypeButton = null;
	private TextView gameTypeText = null;
	
	// Game deadline selector
	private RelativeLayout deadlineButton = null;
	private TextView deadlineText = null;
	
	// Treasure list
	private ListView treasureList = null;
	private TextView emptyText = null;
	
	// Filters for treasure list
	private int gameFilter = 0;
	// 0 - Never expire, 1 - Terminable, 2 - All.
	private int deadlineFilter = 2;

	// Treasures data
	private List<Card> allTreasures = new ArrayList<Card>();
	/**
	 * The adapter is given this same list object, so refreshList clearing and refilling it changes
	 * what the adapter draws.
	 */
	private List<Card> shownTreasures = new ArrayList<Card>();
	/**
	 * Created on the first refreshList call, not in initViews.
	 */
	private TreasureAdapter adapter = null;
	
	@Override
	protected void initData() {
		// The progress message stays up until treasureCallback reports success or error.
		showProgress(getString(R.string.progress_message_loading));
		initTopBar();
		initViews();
		
		new GetTreasureCardRequest(treasureCallback).send();
	}
	
	private void initTopBar() {
		setTitleRes(R.string.myTreasue_title);
		setBackTextRes(R.string.topbar_btn_back);
		setBackClickListener(clickListener);
		setNextVisible(false);
	}
	
	private void initViews() {
		// Buttons for selecting game type and deadline.
		gameTypeButton = (RelativeLayout) findViewById(R.id.myTreasure_btn_gameType);
		gameTypeText = (TextView) findViewById(R.id.myTreasure_tv_gameType);
		deadlineButton = (RelativeLayout) findViewById(R.id.myTreasure_btn_deadline);
		deadlineText = (TextView) findViewById(R.id.myTreasure_tv_deadline);
		// Treasure list.
		treasureList = (ListView) findViewById(R.id.myTreasure_lv_myList);
		emptyText = (TextView) findViewById(R.id.myTreasure_tv_noRecord);
		// Add click listeners.
		gameTypeButton.setOnClickListener(clickListener);
		deadlineButton.setOnClickListener(clickListener);
	}
	
	// Refresh treasure list to be shown.
	private void refreshList() {
		// 1. Filter the treasures list.
		shownTreasures.clear();
		// Other games: only cards with game id 0.
		if (gameFilter == -1 && deadlineFilter == 2) {
			// gameFilter is 0 for all games, -1 for the other-games bucket, and otherwise a game
			// id; deadlineFilter 2 means no deadline filter. The branches cover each pairing, e.g.
			// gameFilter 5 with deadlineFilter 1 keeps only cards with gameId 5 and isDeadLine 1.
			for (Card card : allTreasures) {
				if (card.gameId == 0) {
					shownTreasures.add(card);
				}
			}
		} else if (gameFilter == -1) {
			for (Card card : allTreasures) {
				if (card.gameId == 0 && card.isDeadLine == deadlineFilter) {
					shownTreasures.add(card);
				}
			}
		} else if (gameFilter == 0 && deadlineFilter == 2) {
			shownTreasures.addAll(allTreasures);
		} else if (gameFilter == 0) {
			for (Card card : allTreasures) {
				if (card.isDeadLine == deadlineFilter) {
					shownTreasures.add(card);
				}
			}
		} else if (deadlineFilter == 2){
			for (Card card : allTreasures) {
				if (card.gameId == gameFilter) {
					shownTreasures.add(card);
				}
			}
		} else {
			for (Card card : allTreasures) {
				if (card.gameId == gameFilter && card.isDeadLine == deadlineFilter) {
					shownTreasures.add(card);
				}
			}
		}
		
		// 2. Notify the adapter to refresh.
		if (adapter == null) {
			// The adapter is bound once and keeps a reference to shownTreasures for every later
			// refresh.
			adapter =  new TreasureAdapter(MyTreasureActivity.this, shownTreasures);
			treasureList.setAdapter(adapter);
		}
		// A non-empty result shows the list and hides the no-record text; an empty result does the
		// reverse.
		if (shownTreasures.size() > 0) {
			adapter.notifyDataSetChanged();
			emptyText.setVisibility(View.GONE);
			treasureList.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.VISIBLE);
			treasureList.setVisibility(View.GONE);
		}
	}
	
	private void setDeadlineText(int deadline) {
		switch (deadline) {
		case 0:
			deadlineText.setText(R.string.myTreasure_forever);
			break;
		case 1:
			deadlineText.setText(R.string.myTreasure_terminable);
			break;
		case 2:
			deadlineText.setText(R.string.myTreasure_unrestricted);
			break;
		// Values outside 0 to 2 leave the deadline label unchanged.
		default:
			break;
		}
	}
	
	private GetTreasureCardRequest.Listener treasureCallback = new GetTreasureCardRequest.Listener() {
		@Override
		public void onSuccess(List<Card> cards) {
			allTreasures.addAll(cards);
			// refreshList below clears shownTreasures and rebuilds it from allTreasures under the
			// current filters.
			shownTreasures.addAll(cards);
			dismissProgress();
			
			refreshList();
		}
		
		@Override
		public void onError(String errorMessage) {
			RemoteLogger.error("receive get treasure card response Error:\n"
					+ errorMessage);
			dismissProgress();
			// On failure the empty-record text is shown in place of the list.
			treasureList.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With an invalid session, nothing is read from the result and the list is not refreshed.
		if (isSessionInvalid()) {
			return;
		}
		if (resultCode == RESULT_OK) {
			// Get the result from deadline or gametype activity.
			switch (requestCode) {
			// Get the game name result set gameFilter and display the gametype string.
			case 0:
				String gameName = data.getStringExtra("GameName");
				// A null or empty name leaves gameFilter as it was, but the list is still
				// refreshed at the end of this branch.
				if (gameName != null && gameName.length() > 0) {
					gameTypeText.setText(gameName);
					// The name is compared with the localized all-games and other-games strings
					// before falling back to a lookup by game name.
					if (gameName.equals(getString(R.string.myTreasure_allGame))) {
						gameFilter = 0;
					} else if (gameName.equals(getString(R.string.myTreasure_other))) {
						gameFilter = -1;
					} else {
						gameFilter = GameNameListManager.findIdByName(gameName);
					}
				}
				break;
				
			// Get the deadline result and display it.
			case 1:
				// A missing extra defaults to 0, which is the never-expire filter.
				deadlineFilter = data.getIntExtra("Deadline", 0);
				setDeadlineText(deadlineFilter);
				break;
				
			default:
				break;
			}
			refreshList();
		}
	}
	
	// Treasure list adapter.
	private class TreasureAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * This is the activity's shownTreasures list, not a copy.
		 */
		private List<Card> treasures;
		
		public TreasureAdapter(Context context, List<Card> treasures) {
			inflater = LayoutInflater.from(context);
			this.treasures = treasures;
		}

		@Override
		public int getCount() {
			return treasures.size();
		}

		@Override
		public Object getItem(int position) {
			return treasures.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Make the list item un-clickable.
			return false;
		}

		private class ItemViewHolder {
			private TextView countText;
			private TextView timeText;
			private TextView titleText;
			private TextView descriptionText;
			private ImageView iconView;
			
			public ItemViewHolder(TextView countText, TextView timeText,
					TextView titleText, TextView descriptionText,
					ImageView iconView) {
				super();
				this.countText = countText;
				this.timeText = timeText;
				this.titleText = titleText;
				this.descriptionText = descriptionText;
				this.iconView = iconView;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Card treasure = treasures.get(position);
			
			ItemViewHolder holder;
			// A new row is inflated, its child views are cached in a holder kept as the view tag,
			// and it is scaled once; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_treasure_list_item, parent, false);
				holder = new ItemViewHolder(
						(TextView)convertView.findViewById(R.id.myTreasureItem_tv_count),
						(TextView)convertView.findViewById(R.id.myTreasureItem_tv_time),
						(TextView)convertView.findViewById(R.id.myTreasureItem_tv_title),
						(TextView)convertView.findViewById(R.id.myTreasureItem_tv_description),
						(ImageView)convertView.findViewById(R.id.myTreasureItem_iv_icon));
				convertView.setTag(holder);
				ViewScaler.scaleView(convertView, AppSetup.getLayoutScale());
			} else {
				holder = (ItemViewHolder)convertView.getTag();
			}
			
			// Set image for icon view.
			holder.iconView.setTag(treasure.imageUrl);
			// The icon's tag is set to the image URL before loading, and the same URL is also
			// passed as the last argument to ImageHelper.
			ImageHelper.loadImage(treasure.imageUrl, holder.iconView,
					AppSetup.MyTreasureIcon.width, AppSetup.MyTreasureIcon.height,
					AppSetup.MyTreasureIcon.reserved, 0, treasure.imageUrl);
			
			// Set title bar text.
			holder.titleText.setText(treasure.cardName);
			
			// Set treasure description.
			holder.descriptionText.setText(Html.fromHtml(treasure.description));
			
			// Set treasure count.
			holder.countText.setText(Integer.toString(treasure.count));
			
			// Set deadline or forever.
			if (treasure.isDeadLine == 0) {
				// isDeadLine 0 marks a card that never expires; any other value shows the
				// formatted expiry.
				holder.timeText.setText(R.string.myTreasure_forever);
			} else {
				// Only the text before the first space of expireDate is inserted into the deadline
				// string.
				String deadlineString = getString(R.string.transferVTCard_deadline,
						treasure.expireDate.split(" ")[0]);
				holder.timeText.setText(deadlineString);
			}
			
			return convertView;
		}	// END of getView()
	}	// END of TreasureAdapter
	
	// On click listeners.
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.topbar_btn_back:
					MyTreasureActivity.this.finish();
					break;
					
				case R.id.myTreasure_btn_gameType:
					Intent gameNameIntent = new Intent(MyTreasureActivity.this, GameNameActivity.class);
					// Set the game type selector parameters.
					gameNameIntent.putExtra("Source", 1);
					gameNameIntent.putExtra("GameAreaType", 0);
					// Request code 0 is the game-type branch in onActivityResult.
					startActivityForResult(gameNameIntent, 0);
					break;
					
				case R.id.myTreasure_btn_deadline:
					Intent deadlineIntent = new Intent(MyTreasureActivity.this, DeadlineActivity.class);
					// Request code 1 is the deadline branch in onActivityResult.
					startActivityForResult(deadlineIntent, 1);
					break;
			}
		}	// END of onClick()
	};
	
	// Layout ID
	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_treasure;
	}
}	// END of MyTreasureActivity
