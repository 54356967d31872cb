/*
 * Drives the hub's chat page in Robolectric. Alice is signed in, and Bob, seeded with 4321 points,
 * talks through a StandIn.Client socket. openChat opens the page and waits for the list and its
 * history. The type helper and the row lookup then send messages and poll for them in the list.
 * The tests cover shielded-word masking both ways, the member info behind a nickname, a broadcast
 * paid with points that reaches the marquee, and the refusal of empty or blank messages.
 */
package com.cydetro.prime.ui.loud;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.util.ShieldedWordManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.AgainstTheStandIn;
import gameserver.StandIn;
import gameserver.State;

/** The hub's chat page against the stand-in, with a second member on the socket. */
@RunWith(RobolectricTestRunner.class)
public class PublicChatTest extends AgainstTheStandIn {
	/**
	 * Set by openChat for each test; chat is assigned inside the await lambda once the list view
	 * exists.
	 */
	private State.Member alice, bob;
	private MainActivity hub;
	private ListView chat;

	/**
	 * Seeds both members and signs Alice in. It then opens the hub's chat page and waits until the
	 * history adapter is set, so that row can read it.
	 */
	private void openChat() throws Exception {
		alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		bob = standIn.seedMember("bob", "pw", "Bob", 4321, 2);
		signIn(alice);
		hub = start(MainActivity.class, null);
		hub.findViewById(R.id.main_btn_chat).performClick();
		// The chat views exist only after the button switches pages, so the list is looked up
		// again until it is found.
		await("the chat page", () -> (chat = hub.findViewById(R.id.loud_lv_chatView)) != null);
		await("the history", () -> chat.getAdapter() != null);
	}

	/** Types the message and taps the button, as a user does (the chat ignores taps less than 700 ms apart). */
	private void type(String text, int button) throws InterruptedException {
		((EditText) hub.findViewById(R.id.loud_et_input)).setText(text);
		tap(hub.findViewById(button));
	}

	/**
	 * Builds each adapter row with getView and returns the first whose message text matches
	 * exactly, or null. Callers poll it inside await until a message shows up.
	 */
	private View row(String message) {
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			View row = chat.getAdapter().getView(i, null, chat);
			if (text(row, R.id.loudItem_tv_message).equals(message)) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void messagesGoBothWaysFilteredAndANicknameShowsTheMember() throws Exception {
		openChat();
		// The word list must be loaded first, or the outgoing word "cheat" would not be masked to
		// "***".
		await("the shielded words", () -> !ShieldedWordManager.getShieldedWords().isEmpty());
		try (StandIn.Client bobsPhone = standIn.connect(bob)) {
			type("hello bob, no cheat", R.id.loud_btn_send);
			await("alice's message", () -> row("hello bob, no ***") != null);
			// Bob's socket receives message 1008, whose Data[0] carries the text already masked,
			// together with Alice's nickname.
			JSONObject got = new JSONObject(bobsPhone.await(1008, 5000)).getJSONArray("Data").getJSONObject(0);
			assertEquals("hello bob, no ***", got.getString("VoiceMessage"));
			assertEquals("Alice", got.getString("NickName"));

			// Bob sends a plain message with code 1007 and IsBroadcast 0, and it must appear in
			// Alice's list.
			bobsPhone.send(1007, "{\"MemberID\":" + bob.id + ",\"NickName\":\"Bob\",\"VoiceMessage\":\"hi alice\",\"VIPLevel\":2,\"IsBroadcast\":0}");
			await("bob's message", () -> row("hi alice") != null);
		}
		TextView nickname = row("hi alice").findViewById(R.id.loudItem_tv_nickname);
		assertEquals("Bob:", text(nickname));
		nickname.performClick();
		await("the member's info", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_points) != null);
		View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The join date shown is the first ten characters of createDate with slashes turned into
		// dashes.
		assertEquals("Joined: " + bob.createDate.substring(0, 10).replace('/', '-'), text(info, R.id.dialog_tv_create_time));
		assertEquals("VIP level: Gold", text(info, R.id.dialog_tv_vip_level));
		assertEquals("Level: 1", text(info, R.id.dialog_tv_level));
		// The points are shown with a thousands separator: 4321 becomes 4,321.
		assertEquals("Points: 4,321", text(info, R.id.dialog_tv_points));
	}

	@Test
	public void aBroadcastWithoutACardIsPaidWithPointsAndRunsOnTheMarquee() throws Exception {
		openChat();
		type("hi all", R.id.loud_btn_broadcast);
		// With no broadcast card, the app offers to pay in points; the right button accepts.
		assertEquals("You have no broadcast card. Use points to broadcast?", dialogTitle());
		answerDialog(R.id.dialog_btn_right);
		await("the broadcast", () -> row("hi all") != null);
		// Alice started with 1000 points, so the broadcast cost 200.
		assertEquals(800, alice.points, 0);

		// The marquee's second child is the TextSwitcher whose current view holds the scrolling
		// text.
		TextSwitcher marquee = (TextSwitcher) ((android.view.ViewGroup) hub.findViewById(R.id.main_marquee)).getChildAt(1);
		// the marquee is refreshed every 8 s of real time
		await("the marquee", 20000, () -> text(marquee.getCurrentView()).equals("Alice: hi all"));
	}

	@Test
	public void anEmptyMessageIsRefused() throws Exception {
		openChat();
		type("", R.id.loud_btn_send);
		// An empty message is refused with a toast.
		assertEquals("Enter a message first.", ShadowToast.getTextOfLatestToast());
		// blanks only: the card state is asked for, then the message is refused
		type("   ", R.id.loud_btn_send);
		// The refusal of blanks comes after the card-state request returns, so the test waits for
		// the second toast.
		await("the refusal", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("Enter a message first.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, standIn.received("/MobileApp/activity/GetVoiceCardState").size());
		// No chat message, code 1007, went out for either attempt.
		assertEquals(0, standIn.received("FDS 1007").size());
	}
}
