package sgt.o8app.ui.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.util.GameListManager;
import com.cydetro.prime.util.ModuleManager;

import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.AgainstTheStandIn;
import gameserver.State;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.updator.ModuleVersionState;

/** J14: the game lobby, the hub's page 2. */
@RunWith(RobolectricTestRunner.class)
public class GameLobbyTest extends AgainstTheStandIn {

	/** The stand-in's plain game module, served for Lucky Fruits (a 32-bit build, as the app's device is). */
	static void serveTheModule(State state) {
		state.registerModule("1001", "1", "libgame.so", "arm64/libgame.so").file("libgame.so", Paths.get("target/native/libgame.so"));
	}

	/**
	 * What a new install's first session starts from: the website stays for the test run, so its
	 * modules are cleared as the updater does it, and the session's managers as a session's end
	 * clears them (MainActivity.endSession).
	 */
	static void freshInstall() {
		WebsiteFacade.getInstance().getUpdator().checkAllVersions();
		ModuleManager.reset();
		GameListManager.destroy();
	}

	@Before
	public void startAfresh() {
		freshInstall();
	}

	static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static boolean shows(View row, int id) {
		return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listsTheGamesAndDownloadsAModule() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret", "Alice", 1000, 1);
		serveTheModule(standIn.state);
		standIn.state.reserveSeat(alice, standIn.state.game(1001, 1), 7, 600);
		signIn(alice);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_btn_games).performClick();
		await("the game page", () -> main.findViewById(R.id.menu_lv_gameList) != null);
		ListView list = main.findViewById(R.id.menu_lv_gameList);

		await("the download button", () -> shows(row(list, 0), R.id.gameMenuListItem_iv_bigNowPlayBtn));
		String[] names = { "Lucky Fruits", "Dragon Reels", "Baccarat", "Solo Fishing" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.gameMenuListItem_tv_gameName)).getText().toString());
		}
		// the others have no module on the server: masked, with the maintenance sign
		await("the unavailable games", () -> shows(row(list, 1), R.id.gameMenuListItem_iv_gameViewMask)
				&& shows(row(list, 3), R.id.gameMenuListItem_iv_maintenance));

		row(list, 0).findViewById(R.id.gameMenuListItem_iv_bigNowPlayBtn).performClick();
		await("the play buttons", () -> shows(row(list, 0), R.id.gameMenuListItem_iv_nowPlayBtn));
		assertEquals(ModuleVersionState.newest, WebsiteFacade.getInstance().getUpdator().getModuleState("1001"));
		assertEquals(1, standIn.received("/D1/Html/Android/1001/libgame.so").size());
		// the member's reserved seat in it
		ImageView seat = row(list, 0).findViewById(R.id.gameMenuListItem_iv_nowPlayBtn);
		await("the reserved seat", () -> shadowOf(seat.getDrawable()).getCreatedFromResId() == R.drawable.menu_selector_two_btn_reserve_seat);
	}
}
