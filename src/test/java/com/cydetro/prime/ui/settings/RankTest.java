/*
 * Seeds bets for two members, opens each ranking from the rank screen, and checks names and points
 * against totals derived from the seeded amounts. The point-based lists are read through rankRow,
 * which waits until the wanted row exists. The single-win and jackpot lists are awaited by their
 * full row count. The jackpot list is then filtered by a game chosen in the game picker, whose
 * result is handed back by hand.
 */
package com.cydetro.prime.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.cydetro.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;

/** Each ranking lists the stand-in's rows. */
@RunWith(RobolectricTestRunner.class)
public class RankTest extends SettingsScreens {

	@Test
	public void eachRankingListsTheRows() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret1", "Alice", 1000, 1);
		State.Member bob = standIn.seedMember("bob", "secret2", "Bob", 5000, 1);
		// The point totals bear out the order of recordBet's amounts as bet, game win and jackpot:
		// Bob has 5000 - 100 + 800 - 100 + 2000 = 7600 and Alice 1000 - 100 + 3000 = 3900.
		standIn.state.recordBet(alice, 1117, 100, 3000, 0);
		standIn.state.recordBet(bob, 1168, 100, 800, 0);
		standIn.state.recordBet(bob, 1117, 100, 0, 2000);
		Activity ranks = open(hub(alice), R.id.settings_btn_rank, RankActivity.class);

		// regal: by points (Bob 7600, Alice 3900); the first three show crowns for numbers
		Activity regal = open(ranks, R.id.rank_btn_regal, RankListActivity.class);
		View first = rankRow(regal, 1);
		assertEquals("Bob", text(first, R.id.facaijinItem_tv_name));
		assertEquals("7,600", text(first, R.id.facaijinItem_tv_points));
		assertEquals("Alice", text(rankRow(regal, 2), R.id.facaijinItem_tv_name));
		// win: game wins (Alice 3000, Bob 800); total win: with jackpots (Alice 3000, Bob 2800)
		assertEquals("3,000", text(rankRow(open(ranks, R.id.rank_btn_win, RankListActivity.class), 1), R.id.facaijinItem_tv_points));
		// Bob's total win is 800 + 2000 = 2800, second behind Alice's 3000.
		assertEquals("2,800", text(rankRow(open(ranks, R.id.rank_btn_totalWinRank, RankListActivity.class), 2), R.id.facaijinItem_tv_points));

		Activity single = open(ranks, R.id.rank_btn_singleWin, RankSingleWinActivity.class);
		// Rows are read from position 1 as in the other lists, and Alice's 3000 on Fruit Planet is
		// the best single win.
		await("single wins", () -> rows(single, R.id.onlyList_lv_myList) == 3);
		View best = row(single, R.id.onlyList_lv_myList, 1);
		assertEquals("Fruit Planet", text(best, R.id.celebrityItem_tv_gameName));
		assertEquals("3000", text(best, R.id.celebrityItem_tv_award));
		assertEquals("1", text(best, R.id.celebrityItem_tv_points)); // the seat

		Activity jackpots = open(ranks, R.id.rank_btn_jpWin, CelebrityWinningsActivity.class);
		// Bob's 2000 is the only jackpot seeded, so a single winner row follows position 0.
		await("jackpot winners", () -> rows(jackpots, R.id.onlyList_lv_myList) == 2);
		View winner = row(jackpots, R.id.onlyList_lv_myList, 1);
		assertEquals("Bob", text(winner, R.id.celebrityItem_tv_nickName));
		assertEquals("2,000", text(winner, R.id.celebrityItem_tv_points));
		// the game picker lists the jackpot games; Destiny Dragon has had no jackpot
		Activity games = open(jackpots, R.id.optionItem_rl_layout, GameNameActivity.class);
		await("games", () -> rows(games, R.id.onlyList_lv_myList) == 3);
		ListView gameList = (ListView) games.findViewById(R.id.onlyList_lv_myList);
		// Position 2 of the picker is Destiny Dragon, game 1168, as the request checked below
		// shows.
		gameList.performItemClick(null, 2, 2);
		// Passes the picker's result code and intent to the jackpot screen, which then shows the
		// game and asks for its list again.
		giveBack(jackpots, games);
		assertEquals("Destiny Dragon", text(jackpots, R.id.optionItem_tv_finish));
		// The second GetAppJPList request is the filtered one; with no jackpot on that game, only
		// the row at position 0 stays.
		await("no winners", () -> standIn.received("/MobileApp/GetAppJPList").size() == 2 && rows(jackpots, R.id.onlyList_lv_myList) == 1);
		assertEquals(1168, standIn.received("/MobileApp/GetAppJPList").get(1).params.getInt("GameID"));
	}

	/**
	 * Waits for more rows than the position, so the row asked for exists before it is built; both
	 * rows and row count the adapter's rows without list headers.
	 */
	private View rankRow(Activity list, int position) throws InterruptedException {
		await("ranks", () -> rows(list, R.id.onlyList_lv_myList) > position);
		return row(list, R.id.onlyList_lv_myList, position);
	}
}
