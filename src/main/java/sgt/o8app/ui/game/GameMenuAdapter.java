/*
 * Shows each game as a list row whose buttons, images and overlays are picked from the item's
 * MenuType, and lets callers move items between those states. The state methods find an item by
 * list position and change its fields, most of them inside a lock on the item itself. None of them
 * calls notifyDataSetChanged, so a change only appears when getView next binds that row. Rows are
 * not selectable themselves; only their inner buttons react, and each click is passed to the
 * GameClickHandler with the row's item and holder.
 */
package sgt.o8app.ui.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.ui.flags.BitFlags;

import java.util.List;

import sgt.o8app.ui.game.GameMenuFragment.GameClickHandler;
import sgt.o8app.ui.game.GameMenuFragment.GameMenuItem;
import sgt.o8app.ui.game.GameMenuFragment.MenuType;
import sgt.utils.loader.GameLoader;

class GameMenuAdapter extends BaseAdapter {	
	
	/**
	 * Set once in the constructor and used only by getView to inflate new rows.
	 */
	private final LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so changes the owner makes to this list appear here; getCount
	 * and getItem read it on each call.
	 */
	private final List<GameMenuItem> items;	
	private final GameClickHandler itemListener;
	
	public GameMenuAdapter(Context context, List<GameMenuItem> items, GameClickHandler itemListener) {	
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.itemListener = itemListener;
	}
	
	/**
	 * Returning false makes the row itself not clickable or highlightable, so only the three
	 * buttons wired in bindButtons take touches.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
		
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		// A position at or past the end gives null, which the state methods below treat as
		// "ignore". A negative position still goes to List.get and throws.
		if (position < items.size()) {
			return items.get(position);
		}
		return null;
	}
		
	@Override
	public long getItemId(int position) {
		// The id is the position, so the itemId taken by the methods below is a list index, not a
		// game id.
		return position;
	}
	
	/**
	 * Not locked, unlike the menuType changes; applyStateMenuType later reads typeCode to choose a
	 * state.
	 */
	public void setItemState(int itemId, int typeCode) {		
		
		GameMenuItem item = (GameMenuItem) getItem(itemId);
		if (item != null) {
			item.typeCode = typeCode;
		}
	}	
	
	public void updateMenuType(int itemId, MenuType menuType, boolean override) {
		GameMenuItem item = (GameMenuItem) getItem(itemId);
		if (item != null) {
			synchronized (item) {

				// With override false this only ever moves an item to a later enum constant: a new
				// state whose ordinal is lower than or equal to the current one is dropped.
				// Reordering MenuType changes which updates win.
				if (override || menuType.ordinal() > item.menuType.ordinal()) {
					item.menuType = menuType;
				}
			}
		}
	}
	
	public void raiseMenuType(int itemId, MenuType menuType) {
		GameMenuItem item = (GameMenuItem) getItem(itemId);
		if (item != null) {
			synchronized (item) {
				// The incoming state replaces the current one only while the current ordinal is
				// below UPDATE_BUTTON, whatever the incoming value is. Items already at
				// UPDATE_BUTTON or any later constant are left alone.
				if (item.menuType.ordinal() < MenuType.UPDATE_BUTTON.ordinal()) {
					item.menuType = menuType;
				}
			}
		}
	}
	
	public void applyStateMenuType(int itemId, MenuType menuType) {
		GameMenuItem item = (GameMenuItem) getItem(itemId);
		if (item != null) {
			synchronized (item) {
				// Codes 0 and 2 both give COMING_SOON, 1 gives GAME_MAINTAIN and 3 takes the
				// caller's menuType. Any other code leaves menuType as it was.
				switch (item.typeCode) {
	        	case 0: 
	            	item.menuType = MenuType.COMING_SOON;
	            	break;
	            	
	        	case 1:
	            	item.menuType = MenuType.GAME_MAINTAIN;
	            	break;
	            	
	        	case 2:
	            	item.menuType = MenuType.COMING_SOON;
	            	break;
	            	
	        	case 3:
	            	item.menuType = menuType;
	            	break;
	            	
	            default:
	            	break;
				}
			}
		}
	}
	
	/**
	 * Resets every RESERVE_SEAT item to QUICK_PLAY; toReserveSeat below does the reverse for one
	 * item.
	 */
	public void revertReservedSeats() {
		for (GameMenuItem item : items) {
			synchronized (item) {
				if (item.menuType == MenuType.RESERVE_SEAT) {
					item.menuType = MenuType.QUICK_PLAY;
				}
			}
		}
	}
	
	public void toReserveSeat(int itemId) {
		GameMenuItem item = (GameMenuItem) getItem(itemId);
		if (item != null) {
			synchronized (item) {
				// Only QUICK_PLAY items can switch, so maintenance, download or loading states are
				// never turned into a reserve-seat row.
				if (item.menuType == MenuType.QUICK_PLAY) {
					item.menuType = MenuType.RESERVE_SEAT;
				}
			}
		}
	}
	
	/**
	 * Keeps the download percent on the item. bindButtons feeds it to the progress bar for
	 * DOWNLOAD_PROGRESS rows.
	 */
	public void setItemProgress(int itemId, int progress) {
		GameMenuItem item = (GameMenuItem) getItem(itemId);
		if (item != null) {
			item.progress = progress;
		}
	}
	
	/**
	 * Fresh listeners are made on each bind because recycled rows must capture the current
	 * position and item, not those of the row that used the view before.
	 */
	private void bindButtons(int position, GameMenuItem item, ViewHolder holder) {
		
		holder.bigNowPlayButton.setOnClickListener(new MenuItemClickListener(position, item, holder));
		holder.nowPlayButton.setOnClickListener(new MenuItemClickListener(position, item, holder));
		holder.machineButton.setOnClickListener(new MenuItemClickListener(position, item, holder));
				
		// Each case sets the visibility of all five button and overlay views because a recycled
		// view keeps whatever the last item left. An unlisted state takes the default branch and
		// shows the old row's setup.
		switch (item.menuType) {
		case UPDATE_BUTTON:
		case DOWNLOAD_BUTTON:
			holder.nowPlayButton.setVisibility(View.GONE);
			holder.machineButton.setVisibility(View.GONE);
			holder.bigNowPlayButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.maintenanceIcon.setVisibility(View.GONE);
			
			holder.bigNowPlayButton.setImageResource(R.drawable.menu_selector_btn_big_download);
			holder.bigNowPlayButton.setClickable(true);
			// Download and update rows show thumbResId; every other case shows coverResId.
			holder.gameImage.setImageResource(item.thumbResId);
			holder.maskImage.setVisibility(View.GONE);
			break;
			
		case DOWNLOAD_PROGRESS:
			holder.nowPlayButton.setVisibility(View.GONE);
			holder.machineButton.setVisibility(View.GONE);
			holder.bigNowPlayButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.maintenanceIcon.setVisibility(View.GONE);
			
			holder.bigNowPlayButton.setImageResource(R.drawable.game_btn_download_0003);
			// The big button stays visible during a download but ignores taps; the progress bar
			// shows item.progress.
			holder.bigNowPlayButton.setClickable(false);
			holder.gameImage.setImageResource(item.coverResId);
			holder.maskImage.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(item.progress);
			break;
			
		case QUICK_PLAY:
		case RESERVE_SEAT:
			holder.nowPlayButton.setVisibility(View.VISIBLE);
			holder.machineButton.setVisibility(View.VISIBLE);
			holder.bigNowPlayButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.maintenanceIcon.setVisibility(View.GONE);
			
			// QUICK_PLAY and RESERVE_SEAT share a layout and differ only in the image on the left
			// button.
			if (item.menuType == MenuType.QUICK_PLAY) {
				holder.nowPlayButton.setImageResource(R.drawable.menu_selector_two_btn_now_play);
			}
			else {
				holder.nowPlayButton.setImageResource(R.drawable.menu_selector_two_btn_reserve_seat);
			}
			holder.machineButton.setImageResource(R.drawable.menu_selector_two_btn_machine);
			
			holder.nowPlayButton.setClickable(true);
			holder.machineButton.setClickable(true);
			holder.gameImage.setImageResource(item.coverResId);
			holder.maskImage.setVisibility(View.GONE);
			break;
			
		case SINGLE_BUTTON:
			holder.nowPlayButton.setVisibility(View.GONE);
			holder.machineButton.setVisibility(View.GONE);
			holder.bigNowPlayButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.maintenanceIcon.setVisibility(View.GONE);
			
			holder.bigNowPlayButton.setImageResource(R.drawable.menu_selector_btn_big_now_play);
			holder.bigNowPlayButton.setClickable(true);
			holder.gameImage.setImageResource(item.coverResId);
			holder.maskImage.setVisibility(View.GONE);
			break;
			
		case GAME_MAINTAIN:
		case COMING_SOON:
		case UNAVAILABLE:
			holder.nowPlayButton.setVisibility(View.VISIBLE);
			holder.machineButton.setVisibility(View.VISIBLE);
			holder.bigNowPlayButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.maintenanceIcon.setVisibility(View.VISIBLE);
			
			holder.nowPlayButton.setImageResource(R.drawable.game_btn2_nowplay_0003);
			holder.machineButton.setImageResource(R.drawable.game_btn2_machine_0003);
			// The buttons stay visible but do not respond, and the mask and maintenance icon are
			// shown. LOADING below sets up the same views in the same way.
			holder.nowPlayButton.setClickable(false);
			holder.machineButton.setClickable(false);
			holder.gameImage.setImageResource(item.coverResId);
			holder.maskImage.setVisibility(View.VISIBLE);
			break;
			
		case LOADING:
			holder.nowPlayButton.setVisibility(View.VISIBLE);
			holder.machineButton.setVisibility(View.VISIBLE);
			holder.bigNowPlayButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.maintenanceIcon.setVisibility(View.VISIBLE);
			
			holder.nowPlayButton.setImageResource(R.drawable.game_btn2_nowplay_0003);
			holder.machineButton.setImageResource(R.drawable.game_btn2_machine_0003);
			holder.nowPlayButton.setClickable(false);
			holder.machineButton.setClickable(false);
			holder.gameImage.setImageResource(item.coverResId);
			holder.maskImage.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GameMenuItem item = items.get(position);

		ViewHolder holder;
		// A new row is inflated, given its holder and scaled only once. A recycled convertView
		// already has its holder tag and its scale.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_menu_list_item, parent, false);			 
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			
			ViewScaler.scaleView(convertView, MyApp.getGameScale());
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameText.setText(item.gameName);
		
		// The new ribbon wins when both flags are set, so a game that is new and hot shows only
		// the new ribbon.
		if(BitFlags.isNewGame(item.statusCode)){
			holder.ribbonImage.setVisibility(View.VISIBLE);
			holder.ribbonImage.setImageResource(R.drawable.game_ribbon_new);
		}
		else if(BitFlags.isHotGame(item.statusCode)){
			holder.ribbonImage.setVisibility(View.VISIBLE);
			holder.ribbonImage.setImageResource(R.drawable.game_ribbon_hot);
		}
		else{
			holder.ribbonImage.setVisibility(View.GONE);
		}
		
		bindButtons(position, item, holder);
				
		return convertView;
	}
    
	/**
	 * Looks up each child view once per inflated row so getView does no findViewById calls on
	 * recycled rows.
	 */
	class ViewHolder {	
				
		public ImageView gameImage = null;
		public ImageView maskImage = null;
		public ImageView ribbonImage = null;
		public ProgressBar progressBar = null;
		public ImageView maintenanceIcon = null;
		public TextView nameText = null;
		
		public ImageView nowPlayButton = null;
		public ImageView machineButton = null;
		public ImageView bigNowPlayButton = null;
		
		public ViewHolder(View view) {						

			gameImage = (ImageView) view.findViewById(R.id.gameMenuListItem_iv_gameView);
			maskImage = (ImageView) view.findViewById(R.id.gameMenuListItem_iv_gameViewMask);
			ribbonImage = (ImageView) view.findViewById(R.id.gameMenuListItem_iv_ribbon);
			progressBar = (ProgressBar) view.findViewById(R.id.gameMenuListItem_pb_prgress);
			maintenanceIcon = (ImageView) view.findViewById(R.id.gameMenuListItem_iv_maintenance);
			nameText = (TextView) view.findViewById(R.id.gameMenuListItem_tv_gameName);
			
			nowPlayButton = (ImageView) view.findViewById(R.id.gameMenuListItem_iv_nowPlayBtn);
			machineButton = (ImageView) view.findViewById(R.id.gameMenuListItem_iv_machineBtn);
			bigNowPlayButton = (ImageView) view.findViewById(R.id.gameMenuListItem_iv_bigNowPlayBtn);
		}
	}	
	
	/**
	 * Tells which button was tapped by the view's id, since one listener class is attached to all
	 * three buttons.
	 */
	private class MenuItemClickListener implements View.OnClickListener {
		private final int position;
		private final GameMenuItem item;
		private final ViewHolder holder;
		
		MenuItemClickListener(int position, GameMenuItem item, ViewHolder holder) {
			this.position = position;
			this.item = item;
			this.holder = holder;
		}
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.gameMenuListItem_iv_bigNowPlayBtn:
				// Unloads the loaded native game library before passing on the big-button tap. The
				// two-button taps below do not unload it.
				GameLoader.unloadSo();
				itemListener.onMenuClick(item, holder);
				break;
				
			case R.id.gameMenuListItem_iv_nowPlayBtn:
				itemListener.onSeatClick(position, item, holder);
				break;
				
			case R.id.gameMenuListItem_iv_machineBtn:
				itemListener.onGameClick(item.gameId, item.groupId);
				break;
			}
		}
	}
}
