/*
 * Tests the points transfer center from both sides. Bob declines one of Alice's two transfers,
 * which refunds her, and accepts the other. Alice then sends the accepted one, first with a wrong
 * code and then with the code the app fills in, until Bob's balance rises.
 */
package com.cydetro.prime.ui.bank;

import static org.junit.Assert.assertEquals;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.common.ImageHintDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.State;

@RunWith(RobolectricTestRunner.class)
public class TransferCenterTest extends BankScreens {

	@Test
	public void theReceiverDeclinesOneAndAcceptsOneThenTheSenderSendsItWithTheSmsCode() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		State.Member bob = standIn.seedMember("bob", "pw", "Bob", 100, 1);
		// With phoneLock on and a device listed, Alice's send from the center goes through
		// TransferInputDialog with a code.
		alice.phoneLock = true;
		alice.devices.add("device-1");
		signIn(alice);
		// Two transfers to Bob: the 300-point one is accepted and the 50-point one is declined.
		int kept = sendPoints("bob", 300), declined = sendPoints("bob", 50);

		signIn(bob);
		TransferCenterActivity received = center(R.id.transfer_btn_pointCenter, TransferCenterActivity.class);
		row(received, declined).findViewById(R.id.transferCenterItem_btn_cancel).performClick();
		// After the decline only the 300 points and their 2% fee of 6 stay taken from Alice: 1000
		// - 306 = 694.
		await("the decline", () -> shown(ImageHintDialog.class));
		// the 50 points and their fee went back to the sender
		assertEquals(1000 - 306, alice.points, 0);
		row(received, kept).findViewById(R.id.transferCenterItem_btn_agree).performClick();
		await("the acceptance", () -> texts(received.findViewById(R.id.transferCenter_lv_myList)).contains("Accepted. Waiting for Alice to send."));

		signIn(alice);
		TransferCenterActivity sent = center(R.id.transfer_btn_pointCenter, TransferCenterActivity.class);
		// This button switches the center to the transfers Alice sent.
		sent.findViewById(R.id.transferCenter_btn_transfer).performClick();
		row(sent, kept).findViewById(R.id.transferCenterItem_btn_agree).performClick();
		// A wrong code is refused and leaves 2 tries.
		verify(sent, null, "000000");
		await("the check", () -> dialogTexts().equals("Verification failed, 2 tries left.|"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_single).performClick();
		// the convey button again, and the code the SMS brought
		row(sent, kept).findViewById(R.id.transferCenterItem_btn_agree).performClick();
		verify(sent, null, null);
		await("the transfer", () -> dialogTexts().equals("300 points were transferred to bob.|"));
		// Bob's 100 points plus the 300 sent make 400.
		assertEquals(400, bob.points, 0);
	}
}
