package sgt.o8app.ui.game;

import android.view.View;
import android.widget.ListView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.util.GameListManager;
import com.cydetro.prime.util.ModuleManager;

import java.nio.file.Paths;

import org.junit.Before;

import gameserver.AgainstTheStandIn;
import gameserver.State;
import sgt.utils.website.WebsiteFacade;

/** The game lobby's tests: a new install's first session, the hub's games page (page 2) and its rows. */
abstract class LobbyScreens extends AgainstTheStandIn {

	/**
	 * What a new install's first session starts from: the website stays for the test run, so its
	 * modules are cleared as the updater does it, and the session's managers as a session's end
	 * clears them (MainActivity.endSession).
	 */
	@Before
	public void startAfresh() {
		WebsiteFacade.getInstance().getUpdator().checkAllVersions();
		ModuleManager.reset();
		GameListManager.destroy();
	}

	/** The stand-in's plain game module, served for Fruit Planet (a 32-bit build, as the app's device is). */
	static void serveTheModule(State state) {
		state.registerModule("1117", "1", "libgame.so", "arm64/libgame.so").file("libgame.so", Paths.get("target/native/libgame.so"));
	}

	/** Opens the hub's games page: its list of games. */
	ListView gamesPage(MainActivity main) throws InterruptedException {
		main.findViewById(R.id.main_btn_games).performClick();
		await("the game page", () -> main.findViewById(R.id.menu_lv_gameList) != null);
		return main.findViewById(R.id.menu_lv_gameList);
	}

	/** Downloads Fruit Planet, the first row, until its play buttons show. */
	void download(ListView list) throws InterruptedException {
		await("the download button", () -> shows(row(list, 0), R.id.gameMenuListItem_iv_bigNowPlayBtn));
		row(list, 0).findViewById(R.id.gameMenuListItem_iv_bigNowPlayBtn).performClick();
		await("the play buttons", () -> shows(row(list, 0), R.id.gameMenuListItem_iv_nowPlayBtn));
	}

	static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static boolean shows(View row, int id) {
		return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
