package sgt.o8app.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gameserver.State;

/** Playing a game, from the lobby through LoadingActivity to GameActivity and back. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest extends LobbyScreens {
	private ActivityController<MainActivity> hub;
	private ListView list;

	/** Taps "play" on Fruit Planet; returns the game screen LoadingActivity opens once a game kept behind (or null) has ended. */
	private ActivityController<GameActivity> play(ActivityController<GameActivity> behind) throws InterruptedException {
		row(list, 0).findViewById(R.id.gameMenuListItem_iv_nowPlayBtn).performClick();
		LoadingActivity loading = started(hub.get(), LoadingActivity.class);
		hub.pause().stop();
		if (behind != null) {
			await("the game kept behind to end", behind.get()::isFinishing);
			behind.pause().stop().destroy();
		}
		await("the game", loading::isFinishing);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, next(loading, GameActivity.class)).setup();
		// the engine's screen
		awaitDialog("Game 1117");
		return game;
	}

	/** A new member opens the hub's games page and downloads Fruit Planet's module. */
	private void openTheLobbyWithTheGameDownloaded(String account, String nickname) throws Exception {
		serveTheModule(standIn.state);
		signIn(standIn.seedMember(account, "secret", nickname, 1000, 1));
		hub = Robolectric.buildActivity(MainActivity.class).setup();
		list = gamesPage(hub.get());
		download(list);
	}

	@Test
	public void playsAGameLeavesItAndOpensTheBankFromItsMenu() throws Exception {
		openTheLobbyWithTheGameDownloaded("alice", "Alice");

		// "Leave": back to the lobby page, with the game's message
		ActivityController<GameActivity> game = play(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
		hub.restart().newIntent(next(game.get(), MainActivity.class)).resume();
		assertTrue(game.get().isFinishing());
		assertEquals(hub.get().getString(R.string.main_tab_games), text(hub.get(), R.id.topbar_tv_title));
		assertEquals("You left the game.", dialogTitle());
		game.pause().stop().destroy();

		// "Menu": the swipe menu's bank button opens the bank page; the game stays behind
		game = play(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
		View bank = await("the swipe menu", game.get(), R.id.gameSwipeMenu_btn_bank);
		bank.performClick();
		hub.restart().newIntent(next(game.get(), MainActivity.class)).resume();
		assertEquals(hub.get().getString(R.string.main_tab_bank), text(hub.get(), R.id.topbar_tv_title));
		assertFalse(game.get().isFinishing());

		// a game chosen in the lobby then ends the one kept behind, and starts
		list = gamesPage(hub.get());
		play(game).pause().stop().destroy();
	}

	private View await(String what, GameActivity game, int id) throws InterruptedException {
		// its buttons take clicks once the menu has slid in
		await(what, () -> game.findViewById(id) != null && game.findViewById(id).hasOnClickListeners());
		return game.findViewById(id);
	}

	@Test
	public void aSecondTapOnPlayWhileTheGameLoadsStartsNoSecondLoading() throws Exception {
		openTheLobbyWithTheGameDownloaded("carol", "Carol");
		tap(row(list, 0).findViewById(R.id.gameMenuListItem_iv_nowPlayBtn));
		tap(row(list, 0).findViewById(R.id.gameMenuListItem_iv_nowPlayBtn));
		next(hub.get(), LoadingActivity.class);
		assertNull(shadowOf(hub.get()).getNextStartedActivity());
	}

	@Test
	public void anEngineThatHidesTheConnectingDialogAtOnceLeavesNoneShowing() throws Exception {
		signIn(standIn.seedMember("dave", "secret", "Dave", 1000, 1));
		GameActivity game = Robolectric.buildActivity(GameActivity.class).create().get();
		assertFalse(game.isFinishing());
		// as the engine does once it starts, here before the connecting dialog is up
		game.getDialogResponse(4, -1, "{}");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(game.getSupportFragmentManager().findFragmentByTag("progressFragment"));
	}

	@Test
	public void aGameWhoseModuleIsNotDownloadedDoesNotLoad() throws Exception {
		State.Member bob = standIn.seedMember("bob", "secret", "Bob", 1000, 1);
		signIn(bob);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("game_id", 1094)
				.putExtra("group_id", 1).putExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
		LoadingActivity loading = start(LoadingActivity.class, intent);
		String error = loading.getString(R.string.join_game_fail_700_load_game_fail);
		awaitDialog(error);
		// Baccarat's key is asked for its group's head, and given
		assertEquals(1177, standIn.received("/MobileApp/GetEncryptionKey").get(0).params.getInt("GameId"));
		assertTrue(standIn.state.gameKeys.containsKey(bob.id + ":1094"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_single).performClick();
		assertTrue(loading.isFinishing());
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
