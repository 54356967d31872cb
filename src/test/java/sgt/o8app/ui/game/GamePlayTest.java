package sgt.o8app.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gameserver.AgainstTheStandIn;

/** J15: playing a game, from the lobby through LoadingActivity to GameActivity and back. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest extends AgainstTheStandIn {
	private ActivityController<MainActivity> hub;
	private ListView list;

	@Before
	public void startAfresh() {
		GameLobbyTest.freshInstall();
	}

	private String shownTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.dialog_tv_title);
		// the progress dialog has no title
		return title == null ? null : title.getText().toString();
	}

	/** Taps "play" on Lucky Fruits; returns the game screen LoadingActivity opens. */
	private ActivityController<GameActivity> play() throws InterruptedException {
		GameLobbyTest.row(list, 0).findViewById(R.id.gameMenuListItem_iv_nowPlayBtn).performClick();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(hub.get()).getNextStartedActivity()).setup().get();
		await("the game", loading::isFinishing);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
		// the engine's screen
		await("the game's screen", () -> "Game 1001".equals(shownTitle()));
		return game;
	}

	private Intent awaitTheWayBack(GameActivity game) throws InterruptedException {
		await("the way back", () -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void playsAGameLeavesItAndOpensTheBankFromItsMenu() throws Exception {
		GameLobbyTest.serveTheModule(standIn.state);
		signIn(standIn.seedMember("alice", "secret", "Alice", 1000, 1));
		hub = Robolectric.buildActivity(MainActivity.class).setup();
		hub.get().findViewById(R.id.main_btn_games).performClick();
		await("the game page", () -> hub.get().findViewById(R.id.menu_lv_gameList) != null);
		list = hub.get().findViewById(R.id.menu_lv_gameList);
		await("the download button", () -> GameLobbyTest.shows(GameLobbyTest.row(list, 0), R.id.gameMenuListItem_iv_bigNowPlayBtn));
		GameLobbyTest.row(list, 0).findViewById(R.id.gameMenuListItem_iv_bigNowPlayBtn).performClick();
		await("the play buttons", () -> GameLobbyTest.shows(GameLobbyTest.row(list, 0), R.id.gameMenuListItem_iv_nowPlayBtn));

		// "Leave": back to the lobby page, with the game's message
		ActivityController<GameActivity> game = play();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
		hub.newIntent(awaitTheWayBack(game.get()));
		assertTrue(game.get().isFinishing());
		assertEquals(hub.get().getString(R.string.main_tab_games), ((TextView) hub.get().findViewById(R.id.topbar_tv_title)).getText().toString());
		assertEquals("You left the game.", shownTitle());
		game.pause().stop().destroy();

		// "Menu": the swipe menu's bank button opens the bank page; the game stays behind
		game = play();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
		View bank = await("the swipe menu", game.get(), R.id.gameSwipeMenu_btn_bank);
		bank.performClick();
		Intent toTheBank = awaitTheWayBack(game.get());
		hub.newIntent(toTheBank);
		assertEquals(hub.get().getString(R.string.main_tab_bank), ((TextView) hub.get().findViewById(R.id.topbar_tv_title)).getText().toString());
		assertFalse(game.get().isFinishing());
		game.pause().stop().destroy();
	}

	private View await(String what, GameActivity game, int id) throws InterruptedException {
		// its buttons take clicks once the menu has slid in
		await(what, () -> game.findViewById(id) != null && game.findViewById(id).hasOnClickListeners());
		return game.findViewById(id);
	}

	@Test
	public void aGameWhoseModuleIsNotDownloadedDoesNotLoad() throws Exception {
		signIn(standIn.seedMember("bob", "secret", "Bob", 1000, 1));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("game_id", 1118)
				.putExtra("group_id", 1).putExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
		String error = loading.getString(R.string.join_game_fail_700_load_game_fail);
		await("the error", () -> error.equals(shownTitle()));
		assertEquals(1118, standIn.received("/MobileApp/GetEncryptionKey").get(0).params.getInt("GameId"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_single).performClick();
		assertTrue(loading.isFinishing());
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
