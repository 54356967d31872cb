/*
 * Tests sending cards from the bank's item transfer screen. Alice picks a count from one card row,
 * names bob and confirms. The test then checks the transfer number she is shown, her remaining
 * cards, and the row Bob sees in the item transfer center.
 */
package com.cydetro.prime.ui.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.cydetro.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.State;

@RunWith(RobolectricTestRunner.class)
public class TransferCardsTest extends BankScreens {

	@Test
	public void chosenCardsLeaveTheSenderAndTheReceiverSeesThemInTheTransferCenter() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		State.Member bob = standIn.seedMember("bob", "pw", "Bob", 100, 1);
		// Alice holds 5 of item 3001 and 1 of item 5001, shown as the two rows "5|Send|1|Send|".
		standIn.state.giveItem(alice, 3001, 5);
		standIn.state.giveItem(alice, 5001, 1);
		signIn(alice);
		TransferActivity menu = fromBank(R.id.bank_btn_transfer, TransferActivity.class);
		TransferVTOutActivity out = open(menu, R.id.transfer_btn_itemOut, TransferVTOutActivity.class);
		ListView cards = out.findViewById(R.id.transferVTCardOut_lv_canTransferList);
		await("the cards", () -> texts(cards).equals("5|Send|1|Send|"));

		// two of the five free spin cards
		cards.getChildAt(0).findViewById(R.id.transferVTCardOutItem_tv_out01).performClick();
		// Tapping Send opens the count dialog, which is the latest dialog at this point.
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) amount.findViewById(R.id.dialogVTCard_et_count)).setText("2");
		amount.findViewById(R.id.dialog_btn_right).performClick();
		// The chosen 2 come off the shown count at once: 5 - 2 = 3.
		await("the cards left", () -> texts(cards).equals("3|Send|1|Send|"));
		((EditText) out.findViewById(R.id.transferVTCardOut_et_account)).setText("bob");
		out.findViewById(R.id.transferVTCardOut_btn_submit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("To: bob|"));
		confirm.findViewById(R.id.dialog_btn_right).performClick();
		await("the transfer", () -> dialogTexts().contains("Transfer no.: "));
		// The seeded state holds only this one transfer, so its first key is the transfer's
		// number.
		int no = standIn.state.transfers.keySet().iterator().next();
		assertTrue(dialogTexts().contains("Transfer no.: " + no + "|"));
		assertEquals(3, alice.count(3001));

		signIn(bob);
		TransferVTCenterActivity center = center(R.id.transfer_btn_itemCenter, TransferVTCenterActivity.class);
		String row = texts(row(center, no));
		// Bob's row names both members by their seeded nicknames and shows the 2 cards sent.
		assertEquals("No. " + no + "|To: Bob|From: Alice|2 items|", row.substring(row.indexOf("No.")));
	}
}
