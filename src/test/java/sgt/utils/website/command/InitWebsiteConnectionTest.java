package sgt.utils.website.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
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
import sgt.utils.website.model.ModelRecords;
import sgt.utils.website.observer.KeepOnlineObserver;
import sgt.utils.website.observer.ReceiveVoiceMessageObserver;
import sgt.utils.website.request.SendVoiceMessageRequest;

/** After login: GetGroup, then the FDS socket (the native stand-in) to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitWebsiteConnectionTest extends AgainstTheStandIn {
	private final List<String> events = new CopyOnWriteArrayList<>();

	private String connect() throws InterruptedException {
		final String[] result = new String[1];
		InitWebsiteConnection.ResultListener listener = new InitWebsiteConnection.ResultListener() {
			@Override public void onSuccess() { result[0] = "ok"; }
			@Override public void onFailure(String error) { result[0] = error; }
		};
		new InitWebsiteConnection(listener, null).execute();
		await("the connection", () -> result[0] != null);
		if (result[0].equals("ok")) {
			// the cards (1004) come after; a request sent before they are in would take their 1000 as its own
			await("the cards", () -> ModelHelper.getString(GlobalModel.VirtualTreasureSettings.treasureInfos) != null);
		}
		return result[0];
	}

	private void send(int memberId, String nickname, String message) {
		SendVoiceMessageRequest.SendVoiceMessageListener listener = new SendVoiceMessageRequest.SendVoiceMessageListener() {
			@Override public void onSuccess(int result) { events.add("sent " + result); }
			@Override public void onError(String error) { events.add("error " + error); }
		};
		keep.add(listener);
		SendVoiceMessageRequest request = new SendVoiceMessageRequest(listener);
		request.setParameter(memberId, nickname, message, 1, 0);
		request.send();
	}

	@Test
	public void connectsWithTheGroupKeyAndReportsTheRefusalDuringMaintenance() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 100, 1);
		login("alice", "pw");
		assertEquals("ok", connect());
		assertTrue(WebsiteServices.getConnection().isConnected());
		assertEquals(alice.id, standIn.received("FDS 101").get(0).memberId);
		// then the treasure titles and cards were asked for
		assertEquals(1, standIn.received("FDS 1003").size());
		assertEquals(1, standIn.received("FDS 1004").size());

		WebsiteServices.getConnection().disconnect();
		standIn.state.maintenance = true;
		// refused, retried after 3 s, refused again: reported
		assertEquals("499", connect());
		assertEquals(3, standIn.received("FDS 101").size());
	}

	@Test
	public void aChatMessageOfOneMemberReachesTheOtherAsA1008() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 100, 1);
		State.Member bob = standIn.seedMember("bob", "pw", "Bob", 100, 2);
		login("alice", "pw");
		assertEquals("ok", connect());
		ReceiveVoiceMessageObserver observer = new ReceiveVoiceMessageObserver(records -> {
			for (ModelRecords.Item item : records) {
				events.add(item.title + ": " + item.detail);
			}
		});
		Website.getInstance().addObserver(observer);
		StandIn.Client bobsPhone = standIn.connect(bob);
		assertEquals(0, new JSONObject(bobsPhone.await(101, 5000)).getInt("Result"));

		send(alice.id, "Alice", "hello Bob");
		await("the answer", () -> events.contains("sent 0"));
		JSONObject pushed = new JSONObject(bobsPhone.await(1008, 5000)).getJSONArray("Data").getJSONObject(0);
		assertEquals("hello Bob", pushed.getString("VoiceMessage"));
		assertEquals(alice.id, pushed.getInt("MemberID"));
		// the loud rule: ten seconds between two messages
		send(alice.id, "Alice", "again");
		await("the refusal", () -> events.contains("sent 5"));

		bobsPhone.send(1007, "{\"MemberID\":" + bob.id + ",\"NickName\":\"Bob\",\"VoiceMessage\":\"hi Alice\",\"ItemType\":999,\"VIPLevel\":2,\"IsBroadcast\":0}");
		await("Bob's message", () -> events.contains("Bob: hi Alice"));
		assertEquals(List.of("sent 0", "Alice: hello Bob", "sent 5", "Bob: hi Alice"), events);
		Website.getInstance().removeObserver(observer);
		bobsPhone.close();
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
		Website.getInstance().removeObserver(observer);
		otherPhone.close();
	}
}
