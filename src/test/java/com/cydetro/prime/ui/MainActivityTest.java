package com.cydetro.prime.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextSwitcher;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.common.CommonSwipeBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gameserver.AgainstTheStandIn;
import gameserver.State;

/** The hub. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AgainstTheStandIn {
	private static final int[] tabs = { R.id.main_btn_news, R.id.main_btn_chat, R.id.main_btn_games,
			R.id.main_btn_bank, R.id.main_btn_settings };
	private static final int[] titles = { R.string.main_tab_news, R.string.main_tab_chat, R.string.main_tab_games,
			R.string.main_tab_bank, R.string.main_tab_settings };
	/** a view of each page */
	private static final int[] pages = { R.id.new_wv_view, R.id.loud_lv_chatView, R.id.menu_lv_gameList,
			R.id.bank_btn_top_up, R.id.settings_btn_account };

	/** The tab bar switches the five pages; page_index (with a dialog, as the game sends it) too. */
	@Test
	public void theHubSwitchesPagesFromTheTabBarAndFromPageIndex() throws Exception {
		signIn(standIn.seedMember("alice", "secret", "Alice", 1000, 1));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertPage(main, 0);
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			main.findViewById(tabs[i]).performClick();
			assertPage(main, i);
		}

		controller.newIntent(new Intent(main, MainActivity.class).putExtra("page_index", 3)
				.putExtra("dialog_title", "Game over").putExtra("dialog_message", "You left the table."));
		assertPage(main, 3);
		assertEquals("Game over", dialogTitle());
		assertEquals("You left the table.", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_message)));
	}

	/** A member's big win, then the server's bulletin, run on the marquee (refreshed every 8 s of real time). */
	@Test
	public void aBigWinThenTheServersBulletinRunOnTheMarquee() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret", "Alice", 1000, 1);
		signIn(alice);
		standIn.state.recordBet(alice, 1117, 10, 500, 0);
		MainActivity main = start(MainActivity.class, null);
		TextSwitcher marquee = (TextSwitcher) ((ViewGroup) main.findViewById(R.id.main_marquee)).getChildAt(1);
		await("the win", 20000, () -> text(marquee.getCurrentView()).equals("Alice won 500 points in Fruit Planet!"));
		await("the bulletin", 20000, () -> text(marquee.getCurrentView()).equals("Welcome to the lobby. Have fun!"));
	}

	/** A session the server ends (FDS 115) closes the hub and starts over at PreloadActivity; a new launch finds no session. */
	@Test
	public void anExpiredSessionEndsAtPreloadActivity() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret", "Alice", 1000, 1);
		signIn(alice);
		MainActivity main = start(MainActivity.class, null);
		standIn.state.expireSession(alice);
		await("the hub to close", main::isFinishing);
		next(main, PreloadActivity.class);
		next(start(LaunchActivity.class, null), PreloadActivity.class);
	}

	/** The settings page's log out, confirmed in the button sheet, signs out and starts over at PreloadActivity. */
	@Test
	public void loggingOutFromTheSettingsPageEndsAtPreloadActivity() throws Exception {
		signIn(standIn.seedMember("alice", "secret", "Alice", 1000, 1));
		MainActivity main = start(MainActivity.class, new Intent().putExtra("page_index", 4));
		assertPage(main, 4);
		CommonSwipeBox box = open(main, R.id.settings_btn_logout, CommonSwipeBox.class);
		assertEquals("Log out of this account?", text(box, R.id.swipeBox_tv_01));
		tap(box.findViewById(R.id.swipeBox_btn_01));
		giveBack(main, box);
		await("the hub to close", main::isFinishing);
		next(main, PreloadActivity.class);
		await("the logout", () -> !standIn.received("/MobileApp/AppLogout").isEmpty());
	}

	/** Page i shows, and has loaded (as a user waits for it before the next tab). */
	private void assertPage(MainActivity main, int i) throws InterruptedException {
		await("page " + i, () -> main.findViewById(pages[i]) != null && main.findViewById(pages[i]).isShown()
				&& main.getSupportFragmentManager().findFragmentByTag("progressFragment") == null);
		assertEquals(main.getString(titles[i]), text(main, R.id.topbar_tv_title));
		for (int j = 0; j < tabs.length; j++) {
			assertEquals(i == j, main.findViewById(tabs[j]).isSelected());
		}
	}
}
