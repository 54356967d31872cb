package sgt.utils.website.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.AgainstTheStandIn;
import gameserver.StandIn;
import gameserver.State;
import sgt.utils.website.Website;
import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.KeepOnlineObserver;

/** After login: GetGroup, then the FDS socket (the native stand-in) to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitWebsiteConnectionTest extends AgainstTheStandIn {
	/**
	 * Observer callbacks add to this list while the await loop reads it; a copy-on-write list lets
	 * both happen without extra locking.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();

	private String connect() throws InterruptedException {
		// A one-element array lets the anonymous listener hand its result back, since a captured
		// local must be effectively final.
		final String[] result = new String[1];
		InitWebsiteConnection.ResultListener listener = new InitWebsiteConnection.ResultListener() {
			@Override public void onSuccess() { result[0] = "ok"; }
			@Override public void onFailure(String error) { result[0] = error; }
		};
		new InitWebsiteConnection(listener, null).execute();
		await("the connection", () -> result[0] != null);
		// Only a successful connection goes on to the cards; on failure the error string is
		// returned at once.
		if (result[0].equals("ok")) {
			// the cards (1004) come after; a request sent before they are in would take their 1000 as its own
			await("the cards", () -> ModelHelper.getString(GlobalModel.VirtualTreasureSettings.treasureInfos) != null);
		}
		return result[0];
	}

	@Test
	public void connectsWithTheGroupKeyAndReportsTheRefusalDuringMaintenance() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 100, 1);
		login("alice", "pw");
		assertEquals("ok", connect());
		assertTrue(WebsiteServices.getConnection().isConnected());
		// The FDS login (101) carries the seeded member's id, taken from the earlier web login.
		assertEquals(alice.id, standIn.received("FDS 101").get(0).memberId);
		// then the treasure titles and cards were asked for
		assertEquals(1, standIn.received("FDS 1003").size());
		assertEquals(1, standIn.received("FDS 1004").size());

		WebsiteServices.getConnection().disconnect();
		// Maintenance is switched on after the disconnect, so the next connection's login is
		// refused.
		standIn.state.maintenance = true;
		// refused, retried after 3 s, refused again: reported
		assertEquals("499", connect());
		// Three logins in all: one from the first connection and two from the refused one (its
		// first attempt and the retry).
		assertEquals(3, standIn.received("FDS 101").size());
	}

	@Test
	public void aSecondLoginOfTheMemberKicksTheFirst() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 100, 1);
		login("alice", "pw");
		assertEquals("ok", connect());
		KeepOnlineObserver observer = new KeepOnlineObserver(new KeepOnlineObserver.KeepOnlineListener() {
			@Override public void onSessionKicked() { events.add("kicked"); }
			@Override public void onSessionExpired() { events.add("expired"); }
			@Override public void onError(String message) { }
			@Override public void onStatus(boolean lastAction, String result) { }
		});
		Website.getInstance().addObserver(observer);

		StandIn.Client otherPhone = standIn.connect(alice);
		await("the kick", () -> events.contains("kicked"));
		// The observer is removed and the second client closed so neither outlives the test.
		Website.getInstance().removeObserver(observer);
		otherPhone.close();
	}
}
