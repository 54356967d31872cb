package com.cydetro.prime.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.cydetro.prime.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;

/** Game records filtered by game and dates, then one bet's detail. */
@RunWith(RobolectricTestRunner.class)
public class GameRecordTest extends SettingsScreens {

	@Test
	public void recordsOfOneGameThenOneBet() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret1", "Alice", 1000, 1);
		standIn.state.recordBet(alice, 1117, 100, 150, 0);
		standIn.state.recordBet(alice, 1094, 50, 0, 0);
		// Only the two bets on game 1117 match the filter set below, and the bet on 1094 is left
		// out; big is recorded last and is the newest.
		State.Bet big = standIn.state.recordBet(alice, 1117, 200, 2000, 500);
		GameRecordActivity filters = open(hub(alice), R.id.settings_btn_gameRecord, GameRecordActivity.class);
		assertEquals("All games", text(filters, R.id.gameRecord_tv_gameName));
		filters.findViewById(R.id.gameRecord_rl_gameNameBtn).performClick();
		// Turning the left wheel changes the game type, and as the asserts show, the game name
		// follows it.
		wheel(filters, R.id.wheel_wv_left).setCurrentItem(2);
		assertEquals("Slots", text(filters, R.id.gameRecord_tv_gameType));
		assertEquals("Fruit Planet", text(filters, R.id.gameRecord_tv_gameName));
		wheel(filters, R.id.wheel_wv_right).setCurrentItem(3);
		assertEquals("Destiny Dragon", text(filters, R.id.gameRecord_tv_gameName));
		// Item 2 of the right wheel is the game searched for: the request checked below carries
		// GameId 1117.
		wheel(filters, R.id.wheel_wv_right).setCurrentItem(2);
		// The confirm button belongs to the wheel dialog and not to the activity, so it is found
		// through the wheel's root view.
		wheel(filters, R.id.wheel_wv_right).getRootView().findViewById(R.id.wheel_btn_right).performClick();

		Activity list = open(filters, R.id.gameRecord_btn_search, GameRecordListActivity.class);
		await("records", () -> rows(list, R.id.onlyXList_lv_myList) > 1);
		JSONObject sent = standIn.received("/MobileApp/member/GetGameHistoryData").get(0).params;
		// No date was picked, so the default range runs from the start of yesterday to the end of
		// today; it is built here in the same format to match the request.
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		Calendar calendar = Calendar.getInstance();
		String today = day.format(calendar.getTime());
		calendar.add(Calendar.DATE, -1);
		String yesterday = day.format(calendar.getTime());
		assertEquals(1117, sent.getInt("GameId"));
		assertEquals(2, sent.getInt("GameTypeID"));
		assertEquals(yesterday + " 00:00:00", sent.getString("StartDate"));
		assertEquals(today + " 23:59:59", sent.getString("EndDate"));
		assertEquals(3, rows(list, R.id.onlyXList_lv_myList)); // the title row and two bets
		// Position 1 skips the title row, and the newest bet comes first, so this row is big.
		View newest = row(list, R.id.onlyXList_lv_myList, 1);
		assertEquals("Fruit Planet", text(newest, R.id.gameRecordItem_tv_gameName));
		assertEquals(big.roundCode, text(newest, R.id.gameRecordItem_tv_round));

		newest.findViewById(R.id.gameRecordItem_tv_detail).performClick();
		Activity detail = started(list, GameDetailActivity.class);
		assertEquals("Game: Fruit Planet", text(detail, R.id.gameDetailItem_tv_gameName));
		assertEquals(String.valueOf(big.recNo), text(detail, R.id.gameDetailItem_tv_number));
		assertEquals("200", text(detail, R.id.gameDetailItem_tv_bet));
		assertEquals("500", text(detail, R.id.gameDetailItem_tv_jp));
		// The win shown is the game win plus the jackpot, 2000 + 500 = 2300, while lucky win shows
		// the 2000 alone.
		assertEquals("2300", text(detail, R.id.gameDetailItem_tv_win));
		assertEquals("2000", text(detail, R.id.gameDetailItem_tv_luckyWin));
	}

	@Test
	public void aBattleAreaGameIsSearchedUnderItsOwnType() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret1", "Alice", 1000, 1);
		standIn.state.recordBet(alice, 1068, 80, 0, 0);
		GameRecordActivity filters = open(hub(alice), R.id.settings_btn_gameRecord, GameRecordActivity.class);
		filters.findViewById(R.id.gameRecord_rl_gameNameBtn).performClick();
		// With the left wheel left untouched, item 4 of the right wheel is Lucky Dolphin, and the
		// type text follows the game to Battle area.
		wheel(filters, R.id.wheel_wv_right).setCurrentItem(4);
		assertEquals("Lucky Dolphin", text(filters, R.id.gameRecord_tv_gameName));
		assertEquals("Battle area", text(filters, R.id.gameRecord_tv_gameType));
		wheel(filters, R.id.wheel_wv_right).getRootView().findViewById(R.id.wheel_btn_right).performClick();

		Activity list = open(filters, R.id.gameRecord_btn_search, GameRecordListActivity.class);
		await("records", () -> rows(list, R.id.onlyXList_lv_myList) > 1);
		// The type id sent is 3, not the 2 that the slots search in the first test sends.
		assertEquals(3, standIn.received("/MobileApp/member/GetGameHistoryData").get(0).params.getInt("GameTypeID"));
		assertEquals("Lucky Dolphin", text(row(list, R.id.onlyXList_lv_myList, 1), R.id.gameRecordItem_tv_gameName));
	}
}
