/*
 * Tracks a member's virtual treasure items and sends notification bundles to its observers. Each
 * subscription carries a game id. The first subscriber for a game starts a daily repeating
 * game-items request, and every added subscriber also triggers one immediate request. Push
 * messages with id 1000 reach messageCallback, which merges member items, item-info results or
 * item id lists into the model's treasureInfos string and voiceCardCount. It then posts an
 * item-update message, which onChanged turns into an item notice one second later. A start message
 * sends the type and title notice, recreates itemState, clears the stored values and requests
 * member items; itemState is only assigned there.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import sgt.utils.website.fdsapi.VirtualTreasure.GameItems;
import sgt.utils.website.fdsapi.VirtualTreasure.ItemIdList;
import sgt.utils.website.fdsapi.VirtualTreasure.ItemInfo;
import sgt.utils.website.fdsapi.VirtualTreasure.ItemInfoQuery;
import sgt.utils.website.fdsapi.VirtualTreasure.ItemInventory;
import sgt.utils.website.fdsapi.VirtualTreasure.MemberItems;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.ResponseHandler;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.ModelRecords.Announcement;

public final class TreasureReminder extends ObserverSubject {
	/**
	 * Stores the game id in a subscription bundle under one key; getGameId returns 0 when the key
	 * is absent, because Bundle.getInt defaults to 0.
	 */
	public static class GameIdArgs {
		private static String gameIdKey = "GameId";

		public static void setGameId(int gameId, Bundle output) {
			output.putInt(gameIdKey, gameId);
		}

		public static int getGameId(Bundle input) {
			return input.getInt(gameIdKey);
		}
	}

	/**
	 * Each put method tags the bundle with NotificationId 0 (type and title), 1 (item) or 2
	 * (expiration), so observers test the kind with isNotification; an untagged bundle reads as -1
	 * and matches none of them.
	 */
	public static class NotificationBundles {
		private static void putTypeAndTitle(String type, String title, Bundle output) {
			output.putInt("NotificationId", 0);
			output.putString("Type", type);
			output.putString("Title", title);
		}

		private static void putItem(String item, Bundle output) {
			output.putInt("NotificationId", 1);
			output.putString("Item", item);
		}

		private static void putExpiration(String expiration, Bundle output) {
			output.putInt("NotificationId", 2);
			output.putString("Expiration", expiration);
		}

		public static boolean isNotification(Bundle input, int notificationId) {
			return input.getInt("NotificationId", -1) == notificationId;
		}

		public static String getStringValue(Bundle input, String key) {
			return input.getString(key);
		}
	}

	/**
	 * Posts bundles with MessageId 0 (start) or 1 (item update) to the subject registered under
	 * this class's name; onChanged handles exactly these two ids.
	 */
	public static class MessageSender {
		public static void requestStart() {
			Bundle message = new Bundle();
			message.putInt("MessageId", 0);
			sgt.utils.website.internal.WebsiteServices.getSubjectManager().notifySubject(TreasureReminder.class.getName(), message);
		}

		public static void requestItemUpdate() {
			Bundle message = new Bundle();
			message.putInt("MessageId", 1);
			sgt.utils.website.internal.WebsiteServices.getSubjectManager().notifySubject(TreasureReminder.class.getName(), message);
		}
	}

	private ScheduledExecutorService scheduler;
	/**
	 * Holds at most one daily future per game id; a present entry means that game's daily task is
	 * active.
	 */
	private SparseArray<ScheduledFuture<?>> scheduledTasks = new SparseArray<ScheduledFuture<?>>();

	// constructor
	public TreasureReminder(ScheduledExecutorService scheduler) {
		this.scheduler = scheduler;

		int[] messages = new int[] { 1000 };
		sgt.utils.website.internal.WebsiteServices.getConnection().addMessageListener(messages, messageCallback);
	}

	// (derived)
	@Override
	protected void onObserverCountChanged(Bundle subscription, int countBefore, int countAfter) {
		// A null subscription maps to game id -1, so it shares one schedule slot under that key.
		int gameId = -1;
		if (subscription != null)
			gameId = GameIdArgs.getGameId(subscription);

		// For example, a change from 0 to 1 schedules and runs, 1 to 2 only runs, 2 to 1 does
		// nothing, and 1 to 0 cancels that game's task.
		if (countAfter > 0) {
			if (countBefore == 0)
				scheduleDaily(gameId);
		} else {
			cancelDaily(gameId);
		}

		if (countAfter > countBefore)
			runDailyTask(gameId);
	}

	// (derived)
	@Override
	protected void onKindCountChanged(String kind, int countAfter) {
		// Once the kind has no observers, every daily task is cancelled, including any game id
		// that was never cancelled on its own.
		if (countAfter == 0)
			cancelAll();
	}

	// (derived)
	@Override
	protected void onChanged(Bundle state) {
		int stateId = state.getInt("MessageId");
		// Ids other than 0 and 1 are ignored.
		switch (stateId) {
		case 0:
			resetState();
			break;
		case 1:
			scheduleItemNotice();
			break;
		}
	}

	// (derived)
	@Override
	protected String getObserverKind(Bundle subscription) {
		// Every subscription gets the same empty kind, so all notices reach the same observers
		// whatever their game id.
		return "";
	}

	private void resetState() {
		sendStartNotice();
		// A new itemState is created before the member request, so accumulation of the reply
		// starts empty.
		itemState = new JSONObject();
		ModelHelper.setInt(GlobalModel.VirtualTreasureSettings.voiceCardCount, 0);
		ModelHelper.setString(GlobalModel.VirtualTreasureSettings.treasureInfos, null);
		// No response handler is passed here, so any reply is seen only through the listener
		// registered in the constructor.
		String requestMemberItems = MemberItems.buildMemberRequest(ModelHelper.getInt(GlobalModel.ProfileSettings.memberId));
		sgt.utils.website.internal.WebsiteServices.getConnection().sendPacket(1004, requestMemberItems.getBytes());
	}

	private void scheduleItemNotice() {
		// The model is read when the task runs, one second after the request, so the notice
		// carries the latest stored treasureInfos.
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				String itemInfos = ModelHelper.getString(GlobalModel.VirtualTreasureSettings.treasureInfos);
				Bundle item = new Bundle();
				TreasureReminder.NotificationBundles.putItem(itemInfos, item);
				notifyObservers(getObserverKind(null), item);
			}
		}, 1, TimeUnit.SECONDS);
	}

	private void sendStartNotice() {
		Bundle message = new Bundle();
		String type = ModelHelper.getString(GlobalModel.VirtualTreasureSettings.typeInfos);
		String title = ModelHelper.getString(GlobalModel.VirtualTreasureSettings.titleInfos);
		NotificationBundles.putTypeAndTitle(type, title, message);
		notifyObservers(getObserverKind(null), message);
	}

	private void scheduleDaily(final int gameId) {
		// The guard prevents a second daily task for the same game.
		ScheduledFuture<?> runningTask = scheduledTasks.get(gameId);
		if (runningTask != null) {
			return; // a daily task is running
		}

		Runnable runTreasureFind = new Runnable() {
			@Override
			public void run() {
				runDailyTask(gameId);
			}
		};

		// calculate first delay with offset=adjusted time
		Calendar now = Calendar.getInstance();
		// This is local midnight today; nextDay is the same object, so adding a day to it also
		// changes today.
		Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		Calendar nextDay = today;
		nextDay.add(Calendar.DAY_OF_MONTH, 1);

		// add the stored time offset plus 15 seconds
		long offset = Long.parseLong(ModelHelper.getString(GlobalModel.Website.timeDifference)) + 15000;
		nextDay.add(Calendar.MILLISECOND, (int) offset); // note: all time-related Java APIs use the default time-zone

		// The period is 24 * 3600 * 1000 = 86,400,000 ms, so after the first delay the task
		// repeats once a day.
		long firstDelay = nextDay.getTimeInMillis() - now.getTimeInMillis();
		final long days = 1;
		ScheduledFuture<?> scheduledTask = scheduler.scheduleAtFixedRate(runTreasureFind, firstDelay, days * 24 * 3600 * 1000, TimeUnit.MILLISECONDS);
		scheduledTasks.put(gameId, scheduledTask);
	}

	private void cancelDaily(int gameId) {
		ScheduledFuture<?> runningTask = scheduledTasks.get(gameId);
		if (runningTask != null) {
			// cancel(false) lets a run that is already in progress finish; removing the entry
			// first allows scheduleDaily to register a new task.
			scheduledTasks.remove(gameId);
			runningTask.cancel(false);
		}
	}

	private void cancelAll() {
		// Each future is cancelled before the array is cleared, so no task is left running without
		// a map entry.
		for (int i = 0; i < scheduledTasks.size(); ++i) {
			scheduledTasks.valueAt(i).cancel(false);
		}
		scheduledTasks.clear();
	}

	// run daily task
	private void runDailyTask(int gameId) {
		// The member id is read at run time, not captured when the task was scheduled.
		int memberId = ModelHelper.getInt(GlobalModel.ProfileSettings.memberId);
		int[] responseMessages = new int[] { 1000 };
		String gameItemsRequest = GameItems.buildGameItemsRequest(memberId, gameId);

		sgt.utils.website.internal.WebsiteServices.getConnection().sendRequest(1002, gameItemsRequest.getBytes(), responseMessages,
				treasureCallback);
	}

	// (Member Items - web- and push-messages handler)
	private JSONObject itemState;

	// (Game Items - web-message handler)
	private ResponseHandler treasureCallback = new ResponseHandler() {
		@Override
		public boolean handle(int messageId, byte[] content) {
			// A fresh object per response means each game-items result is judged on its own,
			// unlike member items, which accumulate in itemState.
			JSONObject temp = new JSONObject();
			boolean updated = GameItems.accumulateItemInfos(temp, content);
			String itemInfos = GameItems.getCurrentString(temp);
			if (updated) {
				Bundle item = new Bundle();
				NotificationBundles.putExpiration(itemInfos, item);
				notifyObservers(getObserverKind(null), item);
			}

			// An expiration notice is sent only when accumulateItemInfos reports an update, and
			// the same flag is returned.
			return updated;
		}

		@Override
		public boolean matches(int messageId, byte[] content) {
			// Only content that GameItems recognises as a game-items result is accepted by this
			// handler.
			return GameItems.isGameItemsResult(content);
		}

		@Override
		public void onError(String errorMessage) {
		}
	};

	// (Member Items, Item Info Query, and Item Id List - push-message
	// handler)
	private MessageListener messageCallback = new MessageListener() {
		@Override
		public void onMessage(int messageId, byte[] content) {
			// Null or empty push content is dropped.
			if (content == null || content.length == 0)
				return;

			if (MemberItems.isMemberItemsResult(content)) {
				// The model and observers change only when accumulation reports an update.
				boolean updated = MemberItems.accumulateItemInfos(itemState, content);
				String itemInfos = MemberItems.getCurrentString(itemState);
				if (updated) {
					ModelHelper.setString(GlobalModel.VirtualTreasureSettings.treasureInfos, itemInfos);

					ArrayList<ItemInfo> allItemInfos = new ArrayList<ItemInfo>();
					MemberItems.parseMemberItems(itemInfos, allItemInfos);
					int voiceCardCount = 0;
					// Entries of type 999 are summed; for example, counts 3 and 2 give a
					// voiceCardCount of 5.
					for (ItemInfo itemInfo : allItemInfos) {
						if (itemInfo.ItemType == 999)
							voiceCardCount += itemInfo.Count;
					}
					ModelHelper.setInt(GlobalModel.VirtualTreasureSettings.voiceCardCount, voiceCardCount);

					Bundle item = new Bundle();
					NotificationBundles.putItem(itemInfos, item);
					notifyObservers(getObserverKind(null), item);
				}
			} else if (ItemInfoQuery.isItemInfoResult(content)) {
				List<ItemInfo> itemInfos = ItemInfoQuery.parseItemInfos(content);
				// Locking ItemInventory.class keeps the read and rewrite of treasureInfos and the
				// count together against other code locking the same class.
				synchronized (ItemInventory.class) {
					ItemInventory allItems = new ItemInventory(ModelHelper.getString(GlobalModel.VirtualTreasureSettings.treasureInfos));
					int voiceCardCount = ModelHelper.getInt(GlobalModel.VirtualTreasureSettings.voiceCardCount);
					// Counts are added to the stored total rather than recounted: a stored 5 plus
					// a new type-999 item of count 2 gives 7.
					for (ItemInfo itemInfo : itemInfos) {
						allItems.addItem(itemInfo);
						if (itemInfo.ItemType == 999)
							voiceCardCount += itemInfo.Count;
					}
					ModelHelper.setInt(GlobalModel.VirtualTreasureSettings.voiceCardCount, voiceCardCount);
					ModelHelper.setString(GlobalModel.VirtualTreasureSettings.treasureInfos, allItems.toJsonString());
				}

				// This leads, through onChanged, to an item notice one second later.
				MessageSender.requestItemUpdate();
			} else if (ItemIdList.isItemIdListResult(content)) {
				List<Announcement> itemIds = ItemIdList.parseItemIds(content);
				ArrayList<ItemInfo> allItemInfos = new ArrayList<ItemInfo>();
				String currentInfos = ModelHelper.getString(GlobalModel.VirtualTreasureSettings.treasureInfos);
				if (currentInfos != null && !currentInfos.equals("")) {
					MemberItems.parseMemberItems(currentInfos, allItemInfos);
				}
				// Each id decrements at most one matching entry, so an id listed twice decrements
				// it twice.
				for (Announcement itemId : itemIds) {
					for (ItemInfo itemInfo : allItemInfos) {
						if (itemId.text.equals(itemInfo.ItemID)) {
							itemInfo.Count--;
							break;
						}
					}
				}

				// The inventory is rebuilt from empty, so only entries kept below end up in
				// treasureInfos.
				ItemInventory allItems = new ItemInventory("");
				// the total is recounted from the whole rebuilt list
				int voiceCardCount = 0;
				// An item of count 1 whose id was listed once falls to 0 and is dropped.
				for (ItemInfo itemInfo : allItemInfos) {
					if (itemInfo.Count <= 0)
						continue; // note: drop items with no count left

					allItems.addItem(itemInfo);
					if (itemInfo.ItemType == 999) {
						voiceCardCount += itemInfo.Count;
					}
				}

				ModelHelper.setInt(GlobalModel.VirtualTreasureSettings.voiceCardCount, voiceCardCount);
				ModelHelper.setString(GlobalModel.VirtualTreasureSettings.treasureInfos, allItems.toJsonString());

				// As after item info results, observers get an item notice one second later.
				MessageSender.requestItemUpdate();
			}
		}
	};
}
