/*
 * Seeds a member with a top-up and one bet, opens the card-type screen from the settings page, and
 * checks the card name, the deposit and point texts and the drawn widths of the two progress bars.
 */
package com.cydetro.prime.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.cydetro.prime.R;
import com.cydetro.prime.util.AppSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;

/** The card level and the deposit and bet progress the server gives. */
@RunWith(RobolectricTestRunner.class)
public class CardTypeTest extends SettingsScreens {

	@Test
	public void showsTheLevelAndProgress() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret1", "Alice", 100000, 2);
		alice.toppedUp = 2500;
		standIn.state.recordBet(alice, 1117, 25000, 0, 0);
		Activity card = open(hub(alice), R.id.settings_btn_cardType, CardTypeActivity.class);
		// Runs the main looper until the totals layout shows, so that no text is read before the
		// card data has been filled in.
		await("card data", () -> card.findViewById(R.id.card_type_sv_totalLayout).getVisibility() == View.VISIBLE);
		assertEquals("Current card: Gold card", text(card, R.id.card_type_tv_now_status));
		assertEquals("Deposit 2500", text(card, R.id.card_type_tv_deposit1));
		assertEquals("Deposit 20000", text(card, R.id.card_type_tv_deposit3));
		assertEquals("20,000", text(card, R.id.card_type_tv_point));
		// two eighths of the bar each: half way to the second card's threshold
		int quarter = (int) (card.getResources().getDimensionPixelOffset(R.dimen.percent_bar_width) * AppSetup.getLayoutScale() / 8.0 * 2);
		// The deposit bar and the bet bar must both come out at the same width: with a 400 px bar
		// at scale 1.0 that is 400 / 8 * 2 = 100 px, the int cast dropping any fraction.
		assertEquals(quarter, card.findViewById(R.id.card_type_iv_deposit_percent_bar).getLayoutParams().width);
		assertEquals(quarter, card.findViewById(R.id.card_type_iv_bet_percent_bar).getLayoutParams().width);
		assertEquals(View.VISIBLE, card.findViewById(R.id.cardType_rl_cumulativeBetLayout).getVisibility());
	}
}
