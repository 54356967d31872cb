package com.cydetro.prime.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.cydetro.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;

/** A lucky bag claimed, owned cards filtered by deadline, a collect-word exchange. */
@RunWith(RobolectricTestRunner.class)
public class TreasureTest extends SettingsScreens {

	@Test
	public void luckyBagCardsAndCollectWords() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret1", "Alice", 1000, 1);
		Activity treasures = open(hub(alice), R.id.settings_btn_treasure, TreasureTitleActivity.class);

		// the first bag gives 300 points
		Activity bags = open(treasures, R.id.treasureTitle_btn_luckyBag, LuckyBagActivity.class);
		await("bags", () -> rows(bags, R.id.onlyList_lv_myList) == 4);
		row(bags, R.id.onlyList_lv_myList, 0).findViewById(R.id.luckyBag_iv_icon01).performClick();
		awaitDialog("You got 300 points!");
		// 1000 seeded plus the bag's 300, and the delta of 0 asks for an exact match.
		assertEquals(1300, alice.points, 0);

		// a card with an expiry date and one without; the deadline filter keeps the first
		standIn.state.giveItem(alice, 3001, 2);
		standIn.state.giveItem(alice, 999, 1);
		Activity mine = open(treasures, R.id.treasureTitle_btn_myTreasure, MyTreasureActivity.class);
		await("cards", () -> rows(mine, R.id.myTreasure_lv_myList) == 2);
		Activity deadline = open(mine, R.id.myTreasure_btn_deadline, DeadlineActivity.class);
		((ListView) deadline.findViewById(R.id.onlyList_lv_myList)).performItemClick(null, 1, 1);
		// Picking position 1 in the deadline list and handing its result back makes the card
		// screen filter, so two cards become one.
		giveBack(mine, deadline);
		assertEquals(mine.getString(R.string.myTreasure_terminable), text(mine, R.id.myTreasure_tv_deadline));
		assertEquals(1, rows(mine, R.id.myTreasure_lv_myList));
		View card = row(mine, R.id.myTreasure_lv_myList, 0);
		assertEquals("Free spin card", text(card, R.id.myTreasureItem_tv_title));
		assertEquals("2", text(card, R.id.myTreasureItem_tv_count));
		assertTrue(text(card, R.id.myTreasureItem_tv_time).startsWith("Valid until "));

		// the five words for the trophy
		for (int word = 5001; word <= 5005; word++) {
			standIn.state.giveItem(alice, word, 1);
		}
		Activity words = open(treasures, R.id.treasureTitle_btn_collectWord, CollectWordActivity.class);
		await("words", () -> rows(words, R.id.onlyList_lv_myList) == 1);
		View event = row(words, R.id.onlyList_lv_myList, 0);
		// With each of the five words held once, the fifth count reads 1 and exchange is enabled.
		assertEquals("1", text(event, R.id.collectWord_tv_count05));
		assertTrue(event.findViewById(R.id.collectWord_tv_exchangeBtn).isEnabled());
		event.findViewById(R.id.collectWord_tv_exchangeBtn).performClick();
		awaitDialog("You got Lucky star trophy!");
		// The exchange adds item 6001 and uses the words up, with word 5003 checked as one of
		// them.
		assertEquals(1, alice.count(6001));
		assertEquals(0, alice.count(5003));
		// after the confirm the counts come again: nothing left to exchange
		answerDialog(R.id.dialog_btn_single);
		// row builds the view anew on each poll, so the wait sees the counts once they are
		// reloaded.
		await("counts again", () -> !row(words, R.id.onlyList_lv_myList, 0).findViewById(R.id.collectWord_tv_exchangeBtn).isEnabled());
	}
}
