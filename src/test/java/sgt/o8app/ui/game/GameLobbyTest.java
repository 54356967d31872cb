package sgt.o8app.ui.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.updator.ModuleVersionState;

/** The game lobby, the hub's page 2. */
@RunWith(RobolectricTestRunner.class)
public class GameLobbyTest extends LobbyScreens {

	@Test
	public void listsTheGamesAndDownloadsAModule() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret", "Alice", 1000, 1);
		// Only game 1117 gets a module, so only the first row has a download button and the other
		// rows stay unavailable.
		serveTheModule(standIn.state);
		standIn.state.reserveSeat(alice, standIn.state.game(1117, 1), 7, 600);
		signIn(alice);
		ListView list = gamesPage(start(MainActivity.class, null));

		// Row 0 exists and shows its download button only once the list has loaded, so the name
		// checks below wait on this first.
		await("the download button", () -> shows(row(list, 0), R.id.gameMenuListItem_iv_bigNowPlayBtn));
		String[] names = { "Fruit Planet", "Destiny Dragon", "Baccarat", "Lucky Dolphin" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(row(list, i), R.id.gameMenuListItem_tv_gameName));
		}
		// the others have no module on the server: masked, with the maintenance sign
		await("the unavailable games", () -> shows(row(list, 1), R.id.gameMenuListItem_iv_gameViewMask)
				&& shows(row(list, 3), R.id.gameMenuListItem_iv_maintenance));

		download(list);
		assertEquals(ModuleVersionState.newest, WebsiteFacade.getInstance().getUpdator().getModuleState("1117"));
		// Exactly one request for the library means the download fetched the file once.
		assertEquals(1, standIn.received("/D1/Html/Android/1117/libgame.so").size());
		// the member's reserved seat in it
		ImageView seat = row(list, 0).findViewById(R.id.gameMenuListItem_iv_nowPlayBtn);
		await("the reserved seat", () -> shadowOf(seat.getDrawable()).getCreatedFromResId() == R.drawable.menu_selector_two_btn_reserve_seat);
	}
}
