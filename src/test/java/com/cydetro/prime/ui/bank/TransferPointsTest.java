/*
 * Tests the points transfer screen opened from the bank's transfer menu. pointsToBob signs the
 * sender in, waits for the shown balance and enters bob. The tests check how the amount is capped,
 * the 2% fee, the confirm dialog, the sender's new balance, and the pending row Bob sees with its
 * accept and decline buttons.
 */
package com.cydetro.prime.ui.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.cydetro.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.State;

@RunWith(RobolectricTestRunner.class)
public class TransferPointsTest extends BankScreens {

	/** The sender signs in, opens the points transfer from the bank, sees its balance and names bob. */
	private TransferOutActivity pointsToBob(State.Member sender, String balance) throws InterruptedException {
		signIn(sender);
		TransferActivity menu = fromBank(R.id.bank_btn_transfer, TransferActivity.class);
		TransferOutActivity out = open(menu, R.id.transfer_btn_pointOut, TransferOutActivity.class);
		View info = out.findViewById(R.id.transferInfo_ll_Layout);
		// The balance is shown with a thousands separator, e.g. 1000 shows as "1,000 points".
		// Waiting for it ensures the screen's info has loaded before the account is typed.
		await("the transfer info", () -> texts(info).contains(balance));
		((EditText) out.findViewById(R.id.transferInfo_et_account)).setText("bob");
		return out;
	}

	@Test
	public void aTransferLowersTheSendersPointsAndTheReceiverSeesItInTheTransferCenter() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		State.Member bob = standIn.seedMember("bob", "pw", "Bob", 100, 1);
		TransferOutActivity out = pointsToBob(alice, "1,000 points");
		View info = out.findViewById(R.id.transferInfo_ll_Layout);
		EditText points = out.findViewById(R.id.transferInfo_et_point);
		// more than the member has is cut to what is free; the fee is 2%, rounded up
		points.setText("2000");
		// The amount field rewrites 2000 to Alice's 1000 as soon as it is set, and the fee shown
		// is 2% of 1000, which is 20.
		assertEquals("1000", text(points));
		assertTrue(texts(info).contains("Fee: 20 points"));
		// Sending 300 costs a fee of 6, so 306 leaves Alice.
		points.setText("300");
		out.findViewById(R.id.transferInfo_btn_submit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("To: bob|Points: 300|"));
		confirm.findViewById(R.id.dialog_btn_right).performClick();
		await("the transfer", () -> dialogTexts().contains("Transfer no.: "));
		// This is the only transfer in the seeded state, so its key is the number the dialog
		// shows.
		int no = standIn.state.transfers.keySet().iterator().next();
		assertTrue(dialogTexts().contains("Transfer no.: " + no + "|"));
		assertEquals(1000 - 306, alice.points, 0);

		signIn(bob);
		TransferCenterActivity center = center(R.id.transfer_btn_pointCenter, TransferCenterActivity.class);
		View row = row(center, no);
		assertEquals("No. " + no + "|To: bob|From: alice|300 points|", texts(row).substring(texts(row).indexOf("No.")));
		// A pending transfer the receiver has not answered offers both accept and decline.
		assertEquals(View.VISIBLE, row.findViewById(R.id.transferCenterItem_btn_agree).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.transferCenterItem_btn_cancel).getVisibility());
	}

	@Test
	public void moreThanAFreeBalanceWithAFractionIsCutToItsWholePoints() throws Exception {
		// A balance of 1000.5 shows as "1,001 points", but the amount field cuts 2000 to the whole
		// 1000, and the submit button stays enabled.
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000.5, 1);
		standIn.seedMember("bob", "pw", "Bob", 100, 1);
		TransferOutActivity out = pointsToBob(alice, "1,001 points");
		EditText points = out.findViewById(R.id.transferInfo_et_point);
		points.setText("2000");
		assertEquals("1000", text(points));
		assertTrue(out.findViewById(R.id.transferInfo_btn_submit).isEnabled());
	}
}
