/*
 * Builds the game menu list from GameListManager's displayed games and keeps each row's button in
 * step with module version checks, download progress, game-status pushes and reserved-seat pushes.
 * On resume, when the network state is zero, a version check is scheduled. Once it runs, two
 * observers are registered with WebsiteFacade and VersionCheckTask maps each game's module state
 * to a MenuType through getMenuType. Observer callbacks and the module update listener change rows
 * in GameMenuAdapter, then post refreshRunnable on the main-thread handler so the list redraws.
 * Clicks go through GameClickHandler, which checks the network, VIP restrictions and the joining
 * flag before starting LoadingActivity with ids and a join type.
 */
package sgt.o8app.ui.game;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.MainActivity.DialogType;
import com.cydetro.prime.ui.base.BaseFragment;
import com.cydetro.prime.ui.common.ProgressDialogFragment;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.ui.flags.BitFlags;
import com.cydetro.prime.util.GameBoxIcons;
import com.cydetro.prime.util.GameListManager;
import com.cydetro.prime.util.GameRestrictions;
import com.cydetro.prime.util.ModuleManager;
import com.cydetro.prime.util.VipLevelNames;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.ui.game.GameActivity.JoinType;
import sgt.o8app.ui.game.GameMenuAdapter.ViewHolder;
import sgt.utils.device.RemoteLogger;
import sgt.utils.gamemodel.CodeClassifier;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.SeatTimeApi.SeatTime;
import sgt.utils.website.fdsapi.GameEnable.Data;
import sgt.utils.website.model.GlobalModel.CacheSettings;
import sgt.utils.website.model.GlobalModel.ProfileSettings;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.ModelRecords.GameInfo;
import sgt.utils.website.observer.GameEnableObserver;
import sgt.utils.website.observer.GameEnableObserver.GameEnableListener;
import sgt.utils.website.observer.MemberReserveSeatObserver;
import sgt.utils.website.observer.MemberReserveSeatObserver.MemberReserveSeatListener;
import sgt.utils.website.updator.ModuleCheckListener;
import sgt.utils.website.updator.ModuleUpdator;
import sgt.utils.website.updator.ModuleVersionState;

public class GameMenuFragment extends BaseFragment {

	/**
	 * Static handler on the main looper. Background callbacks post their view work here so views
	 * are only touched on the UI thread; onPaused removes pending versionCheckRunnable posts from
	 * it.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Cached across onCreateView calls so the layout, views and adapter are built only once per
	 * fragment instance.
	 */
	private View rootView = null;
	private ListView gameListView = null;
	private TextView nicknameText = null;
	private TextView vipLevelText = null;
	private ProgressDialogFragment progressFragment = null;
	private GameMenuAdapter menuAdapter = null;
	/**
	 * Latest reserved seats from reserveSeatObserver, replaced as a whole on each delivery. The
	 * deliver callback and onFinish lock on this list while using it.
	 */
	private List<SeatTime> reservedSeats = new ArrayList<SeatTime>();
	/**
	 * Together with groupId, set by setCurrentIds before a join; both stay -1 until a game is
	 * picked, and joinClickListener loads whatever they hold.
	 */
	private int gameId = -1;
	private int groupId = -1; 
	/**
	 * Sent to LoadingActivity as its ordinal; reset to NORMAL on every resume.
	 */
	private JoinType joinType = JoinType.NORMAL;
	private MenuUpdateListener menuListener = null;
	/**
	 * Both observers are created in initData, attached to WebsiteFacade when a version check runs
	 * or succeeds, and detached on pause and on refresh.
	 */
	private GameEnableObserver gameEnableObserver = null;
	private MemberReserveSeatObserver reserveSeatObserver = null;
	/**
	 * Blocks a second join while one is starting. It is set before startLoading and cleared on
	 * every resume.
	 */
	private boolean joining = false;
	/**
	 * Gives up when checkGameReady fails; otherwise it sets the join guard and loads the ids last
	 * stored by setCurrentIds.
	 */
	private View.OnClickListener joinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!checkGameReady()) { return; }
			joining = true;
			startLoading(gameId, groupId);
		}
	};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and initializes. Views are set up only for a valid session,
		// so the text views stay null otherwise.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			if (!isSessionInvalid()) {
				initViews();
				// 如果此時『模塊管理器』尚未初始化，則先呼叫初始化以利顯示遊戲選單 
				if(!ModuleManager.isInitialized()) ((MainActivity) getActivity()).initModuleManager();
			}
		} 
		// because the fragment will be adapted while replacing, so we must remove the view from parent first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// An Android view can have only one parent, so returning a view still attached to its old
		// container would fail when it is added again.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_game_menu;
	}
	
	@Override
	protected void onResumed() {
		// Clears the join guard so that returning from LoadingActivity lets the user start another
		// join.
		joining = false;
		((MainActivity) getActivity()).setTopBarVisible(true);
		((MainActivity) getActivity()).setTabBarVisible(true);
		// Uses the same zero network-state test as checkGameReady; with any other value no version
		// check is scheduled on resume.
		if(ModelHelper.getInt(CacheSettings.networkState) == 0){
			// 啟動遊戲版本更新
			scheduleVersionCheck(); 
		}
		
		joinType = JoinType.NORMAL;
		nicknameText.setText(getString(
					  R.string.menu_nickname, 
					  ModelHelper.getString(ProfileSettings.nickname)));
		vipLevelText.setText(getString(
					  R.string.menu_level, 
					  VipLevelNames.getVipLevelName(ModelHelper.getInt(ProfileSettings.vipLevel))));
	}
	
	@Override
	protected void onPaused() {
		// Stops the 3-second retry loop of versionCheckRunnable and detaches the observers so
		// pushes stop changing a hidden list.
		mainHandler.removeCallbacks(versionCheckRunnable);
		unregisterObservers();
	}

	@Override
	protected void onDestroyed() {
		// Pairs with the addUpdateListener call in initData so ModuleManager does not keep calling
		// this fragment after it is destroyed.
		ModuleManager.removeUpdateListener(menuListener);
		menuListener = null;
	}

	@Override
	protected void initData() {
		// Only creates listeners here. The observers are attached later by the version check, so
		// no push arrives before the adapter exists.
		menuListener = new MenuUpdateListener();
		ModuleManager.addUpdateListener(menuListener);
		
		gameEnableObserver = new GameEnableObserver(new GameEnableListener() {
			@Override
			public void onResult(List<Data> notifyList) {
				ModuleUpdator updator = WebsiteFacade.getInstance().getUpdator();

				for (Data data : notifyList) {
					// For games that CodeClassifier puts in class 0 (standalone, per the inline
					// comment), status 1 becomes 3 unless memberKind is 4, so the row shows a
					// normal button instead of maintenance.
					if (CodeClassifier.classify(data.GameID) == 0) {
						if(data.StatusID == 1 && ModelHelper.getInt(ProfileSettings.memberKind) != 4){
							data.StatusID = 3; // 若為單機遊戲，將維護狀態改為正常狀態
						}
					}
					// The status is stored first. A found index of -1 means the game is not shown,
					// so only the stored status changes.
					GameListManager.setGameStatus(data.GameID, data.GroupID, data.StatusID);
					int gameIndex = GameListManager.findGameIndex(data.GameID, data.GroupID);
					if (gameIndex != -1 && menuAdapter != null) {
						menuAdapter.setItemState(gameIndex, data.StatusID);
						RemoteLogger.debug("gamestatus", "update game status: "+ data.GameID + ", "+ data.GroupID + ", "+ data.StatusID );
						// Maps status to a row type: 1 gives GAME_MAINTAIN, 0 or 2 gives
						// COMING_SOON, and 3 derives the button from the module state. Any other
						// value only sets the item state.
						switch (data.StatusID) {
							case 1:
									menuAdapter.updateMenuType(
											gameIndex, MenuType.GAME_MAINTAIN, false);
								break;
							case 0:
							case 2:
									menuAdapter.updateMenuType(
											gameIndex, MenuType.COMING_SOON, false);
								break;
							case 3:
									MenuType type = MenuType.UNAVAILABLE;
									// The module state is keyed by the group head id as a string,
									// the same key VersionCheckTask uses, and a verifying module
									// leaves the row untouched.
									int displayGroupHead = GameListManager.resolveGroupHead(data.GameID);
									ModuleVersionState state = updator.getModuleState(Integer.toString(displayGroupHead));
									if(state != ModuleVersionState.verifying) {
										type = getMenuType(data.GameID, state);
										// A reserved seat for the same game and group turns the
										// type into RESERVE_SEAT unless the module still needs a
										// download or update. For example, newest with a matching
										// seat gives RESERVE_SEAT, but needUpdate keeps
										// UPDATE_BUTTON. The loop stops at the first match either
										// way.
										for(SeatTime seatTime : reservedSeats){
											if(seatTime.gameId == data.GameID && seatTime.groupId == data.GroupID){
												if(state != ModuleVersionState.noDownloads && state != ModuleVersionState.needUpdate){
													type = MenuType.RESERVE_SEAT;
												}
												break;
											}
										}
										menuAdapter.raiseMenuType(gameIndex, type);
									}
								break;
							}
						}
					}
					// One refresh post per notification, not one per row.
					mainHandler.post(refreshRunnable);
				}
			});
		
		reserveSeatObserver = new MemberReserveSeatObserver(new MemberReserveSeatListener() {
			@Override
			public void deliver(List<SeatTime> seatTimeList) {
				// Deliveries that arrive before the adapter exists are dropped entirely, including
				// the seat list.
				if(menuAdapter != null){
					synchronized (reservedSeats) {
						reservedSeats.clear();
						reservedSeats.addAll(seatTimeList);
						if(menuAdapter != null){
							// Clears the old reserved marks before marking rows for the new seats.
							// Seats for games that are not displayed give index -1 and are
							// skipped.
							menuAdapter.revertReservedSeats();
							for(SeatTime use : reservedSeats){
								int gameIndex = GameListManager.findGameIndex(use.gameId, use.groupId);
								if(gameIndex > -1)
									menuAdapter.toReserveSeat(gameIndex);
							}
							mainHandler.post(refreshRunnable);
						}
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Observers detached here are attached again by the next version check.
		unregisterObservers();
	}

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Removes any queued copies of itself, so a burst of posts collapses into a single
			// notifyDataSetChanged.
			mainHandler.removeCallbacks(refreshRunnable);
			if(menuAdapter != null)
				menuAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void onRetry() {
		// Retrying restarts the same flow used on resume, without the network-state test.
		scheduleVersionCheck();
	}

	private void initViews() {
		gameListView = (ListView) rootView.findViewById(R.id.menu_lv_gameList);
		nicknameText = (TextView) rootView.findViewById(R.id.menu_tv_nickname);
		vipLevelText = (TextView) rootView.findViewById(R.id.menu_tv_vipLevel);
		loadGameList();
		ViewScaler.scaleView(gameListView, MyApp.getGameScale());
	}

	private VersionCheckListener versionListener = new VersionCheckListener();
	/**
	 * Polls every 3000 ms until ModuleManager is initialized and the network state is zero. It
	 * then notifies the activity, starts VersionCheckTask without auto update and attaches both
	 * observers.
	 */
	private Runnable versionCheckRunnable = new Runnable() {
		@Override
		public void run() {
			mainHandler.removeCallbacks(versionCheckRunnable);
			if (ModuleManager.isInitialized() && ModelHelper.getInt(CacheSettings.networkState) == 0) {
				MainActivity activity = (MainActivity) getActivity();
				if (activity != null) {
					activity.onVersionCheckStarted();
				}
				
				new VersionCheckTask().execute(false);
				
				try {
					WebsiteFacade wf = WebsiteFacade.getInstance();
					if (wf != null) {
						wf.addObserver(gameEnableObserver);
						wf.addObserver(reserveSeatObserver);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else {
				RemoteLogger.debug("version-check is not ready ..");
				mainHandler.postDelayed(versionCheckRunnable, 3000);
			}
		}
	};
	
	private void scheduleVersionCheck() {
		// Runs on the main handler. If ModuleManager is initialized, startInit(false) is called
		// and versionListener is added only when it returns true. Otherwise versionCheckRunnable
		// polls until initialization is done.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(ModuleManager.isInitialized()) {
					if (ModuleManager.startInit(false)) {
						ModuleManager.addCallback(versionListener);
					}
				} else {
					// 等待模塊管理器初始化完成
					mainHandler.post(versionCheckRunnable);
				}
			}
		});
	}
	
	/**
	 * On success, attaches the observers and runs VersionCheckTask with auto update on. On
	 * failure, it only logs.
	 */
	private class VersionCheckListener implements ModuleCheckListener {
		@Override
		public void onSuccess() {
			try {
				WebsiteFacade wf = WebsiteFacade.getInstance();
				if (wf != null) {
					wf.addObserver(gameEnableObserver);
					wf.addObserver(reserveSeatObserver);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			new VersionCheckTask().execute(true);
		}

		@Override
		public void onFailure() {
			RemoteLogger.error("version check error !");
		}
	};
	
	/**
	 * doInBackground changes adapter item types off the main thread; onPostExecute then redraws on
	 * the main thread.
	 */
	private class VersionCheckTask extends AsyncTask<Boolean, Void, Void> {
		@Override
		protected Void doInBackground(Boolean... params) {
			// Passed through to updateMenuType for every changed row: false from
			// versionCheckRunnable, true from VersionCheckListener.
			boolean isAutoUpdate = params[0];
			List<GameInfo> games = GameListManager.getDisplayedGames();
			ModuleUpdator updator = WebsiteFacade.getInstance().getUpdator();
			for (GameInfo game : games) {
				// 檢查所有游戏更新
				int displayGroupHead = GameListManager.resolveGroupHead(game.gameId);
				ModuleVersionState state = updator.getModuleState(Integer.toString(displayGroupHead));
				RemoteLogger.info("GameName: " + game.gameName + " GameID: " + game.gameId + " GameResourceID: " + GameListManager.resolveDisplayGroupHead(game.gameId) + " versionState: " + state.toString());
				
				if(state != ModuleVersionState.verifying)
				{
					// The module state is read with resolveGroupHead, while the row and menu type
					// use resolveDisplayGroupHead. Only rows found with an index of 0 or more
					// whose game version is 3 are changed.
					int index = GameListManager.findGameIndex(GameListManager.resolveDisplayGroupHead(game.gameId), game.groupId);
					if (index >= 0 && game.version == 3 && menuAdapter != null) {
						menuAdapter.updateMenuType(index, getMenuType(GameListManager.resolveDisplayGroupHead(game.gameId), state), isAutoUpdate);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (menuAdapter != null)
				menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The control each row shows. It is chosen by getMenuType, the status and seat callbacks, and
	 * the download flow in GameClickHandler.
	 */
	enum MenuType { 
		LOADING,
		SINGLE_BUTTON,
		QUICK_PLAY, // 快速開局 
		RESERVE_SEAT,
		GAME_MAINTAIN, // maintaining ( game entry ) 
		COMING_SOON, // coming soon ( game entry ) 
		DOWNLOAD_BUTTON, // goto download ( common button ) 
		UPDATE_BUTTON, // goto download ( common button ) 
		DOWNLOAD_PROGRESS, // showing downloading progress ( common progress ) 
		UNAVAILABLE
	};
	
	/**
	 * Row model built in loadGameList: statusCode comes from gameFlag and typeCode from version,
	 * while menuType and progress change as updates arrive.
	 */
	static class GameMenuItem {
		public int gameId;
		public int groupId;
		public int coverResId;
		public int thumbResId;
		public String gameName;
		public int statusCode;
		public int typeCode;
		public MenuType menuType;
		public int progress = 0;
	}
	
	// 遊戲版本更新監聽器 (實作更新監聽介面)
	private class MenuUpdateListener implements sgt.utils.website.updator.ModuleUpdateListener {
		@Override
		public void onStart(String group) {
			RemoteLogger.error("update module error !");
		}

		@Override
		public void onProgress(String group, int percent) {
			// The group string must parse as an int, or Integer.parseInt throws. Every displayed
			// row sharing the resolved display group head is updated.
			int displayGroupHead = GameListManager.resolveDisplayGroupHead(Integer.parseInt(group));
			List<Integer> displayIndices = GameListManager.findIndicesByGameId(displayGroupHead);
			for (final int index : displayIndices) {
				if (index != -1 && menuAdapter != null) {
					// Progress is stored in the adapter so rebuilt rows show it. The posted
					// runnable sets only the visible row's bar directly: index 7 with first
					// visible position 5 is child 2, and rows off screen are skipped.
					menuAdapter.setItemProgress(index, percent);
					final int progress = percent;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (gameListView != null && index >= gameListView.getFirstVisiblePosition() && index <= gameListView.getLastVisiblePosition()) {
								View view = gameListView.getChildAt(index - gameListView.getFirstVisiblePosition());
								ViewHolder holder = (ViewHolder) view.getTag();
								holder.progressBar.setProgress(progress);
							}
						}
					});
				}
			}
		}

		@Override
		public void onFinish(String group) {
			int displayGroupHead = GameListManager.resolveDisplayGroupHead(Integer.parseInt(group));
			List<Integer> displayIndices = GameListManager.findIndicesByGameId(displayGroupHead);
			
			for (int index : displayIndices) {
				if (index != -1 && menuAdapter != null) {
					MenuType menuType = MenuType.UNAVAILABLE;
					// Non-class-0 games get the type for a newest module (QUICK_PLAY or
					// SINGLE_BUTTON), upgraded to RESERVE_SEAT by any seat with this game id
					// whatever its group. Class-0 games get SINGLE_BUTTON.
					if (CodeClassifier.classify(displayGroupHead) != 0) {
						menuType = getMenuType(displayGroupHead, ModuleVersionState.newest);
						
						synchronized(reservedSeats) {
							for (SeatTime seatTime : reservedSeats) {
								if (seatTime.gameId == displayGroupHead) {
									menuType = MenuType.RESERVE_SEAT;
									break;
								}
							}
						}
					} else {
						menuType = MenuType.SINGLE_BUTTON;
					}
					
					menuAdapter.applyStateMenuType(index, menuType);
					mainHandler.post(refreshRunnable);
				}
			}
		}
	}
	
	/**
	 * Maps module state to a row type. verifying and any unlisted state keep LOADING, and newest
	 * defers to getQuickMenuType.
	 */
	private MenuType getMenuType(int gameId, ModuleVersionState state) {
		MenuType menuType = MenuType.LOADING;
		switch (state) {
		case noDownloads:
			menuType = MenuType.DOWNLOAD_BUTTON;
			break;
		case needUpdate:
			menuType = MenuType.UPDATE_BUTTON;
			break;
		case newest:
			menuType = getQuickMenuType(gameId);
			break;
		case updating:
			menuType = MenuType.DOWNLOAD_PROGRESS;
			break;
		case unavailable:
			menuType = MenuType.UNAVAILABLE;
			break;
		case verifying:
		default:
			break;
		}
		return menuType;
	}
	
	/**
	 * memberKind 4 always gets SINGLE_BUTTON, as do the listed game ids. Every other game gets
	 * QUICK_PLAY.
	 */
	private MenuType getQuickMenuType(int gameId) {
		if (ModelHelper.getInt(ProfileSettings.memberKind) == 4) {
			return MenuType.SINGLE_BUTTON;
		}
		switch (gameId) {
		case 1036:
		case 1040:
		case 1055:
		case 1177:
		case 1094:
		case 1095:
		case 1096:
			return MenuType.SINGLE_BUTTON;
		}
		return MenuType.QUICK_PLAY;
	}

	/**
	 * Rows follow the order of getDisplayedGames. Each starts as LOADING unless its gameFlag has
	 * the maintenance bit, which gives GAME_MAINTAIN until the status callbacks or version check
	 * change it.
	 */
	private void loadGameList() {
		List<GameInfo> gameInfos = GameListManager.getDisplayedGames();
		List<GameMenuItem> menuItems = new ArrayList<GameMenuItem>();
		for (GameInfo gameInfo : gameInfos) {
			GameMenuItem menuItem = new GameMenuItem();
			menuItem.gameId = gameInfo.gameId;
			menuItem.groupId = gameInfo.groupId;
			menuItem.gameName = gameInfo.gameName;
			menuItem.statusCode = gameInfo.gameFlag;
			menuItem.typeCode = gameInfo.version;
			menuItem.coverResId = GameBoxIcons.getGameBoxIcon(menuItem.gameId, true);
			menuItem.thumbResId = GameBoxIcons.getGameBoxIcon(menuItem.gameId, false);
			// check if it is under maintain status ? 
			if (BitFlags.isUnderMaintenance(menuItem.statusCode)) {
				menuItem.menuType = MenuType.GAME_MAINTAIN;
			} else {
				menuItem.menuType = MenuType.LOADING;
			}
			menuItems.add(menuItem);
		}
		menuAdapter = new GameMenuAdapter(getActivity(), menuItems, new GameClickHandler());
		gameListView.setAdapter(menuAdapter);
	}
	
	private void setJoinType(JoinType type) {
		this.joinType = type;
	}
	
	/**
	 * Join type travels as an ordinal, so reordering JoinType changes what LoadingActivity
	 * receives.
	 */
	private void startLoading(int gameId, int groupId) {
		Intent intent = new Intent(getActivity(), LoadingActivity.class);
		intent.putExtra("game_id", gameId);
		intent.putExtra("group_id", groupId);
		intent.putExtra("join_type", joinType.ordinal());
		startActivity(intent);
	}
	
	/**
	 * seat_number is -1 when onSeatClick finds no matching reserved seat.
	 */
	private void startReserveSeatLoading(int gameId, int groupId, int seatNumber) {
		Intent intent = new Intent(getActivity(), LoadingActivity.class);
		intent.putExtra("game_id", gameId);
		intent.putExtra("group_id", groupId);
		intent.putExtra("join_type", joinType.ordinal());
		intent.putExtra("seat_number", seatNumber);
		startActivity(intent);
	}
	
	/**
	 * Each entry point checks the network first. onSeatClick and onGameClick then show a dialog
	 * for restricted games when the VIP level is below 1. After that, the joining flag blocks a
	 * second join.
	 */
	class GameClickHandler {
		public void onMenuClick(final GameMenuItem menuItem, final ViewHolder holder) {
			if (!checkGameReady()) { return; }
			if(joining) return;
			// The button is swapped for a progress bar at 0 before the update is requested. On
			// success, every row with this game id switches to DOWNLOAD_PROGRESS; on failure, the
			// button is restored. joining is not set here, so a download does not block a later
			// join.
			if (menuItem.menuType == MenuType.DOWNLOAD_BUTTON || menuItem.menuType == MenuType.UPDATE_BUTTON) {
				// 將按鈕替換為進度條
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(0);
				holder.bigNowPlayButton.setImageResource(R.drawable.game_btn_download_0003);
				holder.bigNowPlayButton.setClickable(false);

				// 開始更新下載模塊
				if (ModuleManager.startUpdate(Integer.toString(GameListManager.resolveGroupHead(menuItem.gameId)))) {
					// 起始更新成功時顯示模塊下載中狀態
					List<Integer> displayIndices = GameListManager.findIndicesByGameId(menuItem.gameId);
					for (int index : displayIndices) {
						menuAdapter.updateMenuType(index, MenuType.DOWNLOAD_PROGRESS, false);
					}
					menuAdapter.notifyDataSetChanged();
				} else {
					// 無法開始更新下載模塊, 還原按鈕狀態
					holder.progressBar.setVisibility(View.GONE);
					holder.bigNowPlayButton.setImageResource(R.drawable.menu_selector_btn_big_download);
					holder.bigNowPlayButton.setClickable(true);
				}

			} else if (menuItem.menuType == MenuType.SINGLE_BUTTON) {
				// Only SINGLE_BUTTON rows join from this handler; other types are ignored.
				joining = true;
				setJoinType(JoinType.NORMAL);
				setCurrentIds(menuItem.gameId, menuItem.groupId);
				startLoading(gameId, groupId);
			}
		}

		public void onSeatClick(final int index, GameMenuItem menuItem,	final ViewHolder holder) {
			if (!checkGameReady()) { return; }
			if (ModelHelper.getInt(ProfileSettings.vipLevel) < 1 && GameRestrictions.isRestrictedGame(menuItem.gameId)) {
				((MainActivity) getActivity()).showDialog(getString(R.string.menu_become_common_hint), null, DialogType.MESSAGE);
				return;
			}
			if(joining) return;

			// The ids are stored before the type check, so they change even when the type is
			// neither QUICK_PLAY nor RESERVE_SEAT.
			setCurrentIds(menuItem.gameId, menuItem.groupId);
			if (menuItem.menuType == MenuType.QUICK_PLAY) {
				joining = true;
				setJoinType(JoinType.RANDOM_SEAT);
				startLoading(gameId, groupId);
			} else if (menuItem.menuType == MenuType.RESERVE_SEAT) {
				joining = true;
				setJoinType(JoinType.BAKC_TO_RESERVED);
				// Picks the lowest seat number among seats for this game and group. For example,
				// seats 5 and 2 give 2, and no match leaves -1.
				int seatNumber = -1;
				for (SeatTime seatTime : reservedSeats) {
					if (seatTime.gameId == menuItem.gameId 
							&& seatTime.groupId == menuItem.groupId) {
						if (seatNumber == -1) {
							seatNumber = seatTime.seatNumber;
						} else if (seatTime.seatNumber < seatNumber) {
							seatNumber = seatTime.seatNumber;
						}
					}
				}
				startReserveSeatLoading(menuItem.gameId, menuItem.groupId, seatNumber);
			}
		}

		public void onGameClick(int gameId, int groupId) {
			if (!checkGameReady()) { return; }
			if (ModelHelper.getInt(ProfileSettings.vipLevel) < 1 && GameRestrictions.isRestrictedGame(gameId)) {
				((MainActivity) getActivity()).showDialog(getString(R.string.menu_become_common_hint), null, DialogType.MESSAGE);
				return;
			}
			if(joining) return;
			
			joining = true;
			setJoinType(JoinType.NORMAL);
			setCurrentIds(gameId, groupId);
			startLoading(gameId, groupId);
		}

		private void setCurrentIds(int gameId, int groupId) {
			GameMenuFragment.this.gameId = gameId;
			GameMenuFragment.this.groupId = groupId;
		}
	}
	
	/**
	 * A RuntimeException from WebsiteFacade is printed and swallowed so pausing or refreshing
	 * carries on.
	 */
	private void unregisterObservers()
	{
		try {
			WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
			if(websiteFacade != null) {
				websiteFacade.removeObserver(gameEnableObserver);
				websiteFacade.removeObserver(reserveSeatObserver);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkGameReady() {
		// Any non-zero network state shows the connection hint, if an activity is attached, and
		// blocks the action.
		if (ModelHelper.getInt(CacheSettings.networkState) != 0) {
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.showConnectionHint();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Native entry points declared static for a native library; this class never calls them.
	 */
	public static native void initMember(int memberId, int memberKind, int vipLevel, String nickname);
	public static native void setConfig(String serailizedConfig);
	public static native void initGame(int gameId, int groupId, String ip, int port, String token, String machineId, String aesKey, String subPath);
	public static native void joinGame(int joinType, int seatNumber);

}
