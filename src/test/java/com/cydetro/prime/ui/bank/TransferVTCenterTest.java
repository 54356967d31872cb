/*
 * Tests the item transfer center on the sender's side. acceptedByBob seeds both members, sends 2
 * of Alice's cards, has Bob accept them and returns Alice's center on its sent tab. The first test
 * opens the transfer's card list, then sends with the last four characters of Alice's ID number
 * and phone. The second rebuilds the center from saved state while the input dialog is open, and
 * expects the tapped row's cards to be sent anyway.
 */
package com.cydetro.prime.ui.bank;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.common.ImageHintDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.State;

@RunWith(RobolectricTestRunner.class)
public class TransferVTCenterTest extends BankScreens {

	/**
	 * Set by acceptedByBob, which each test calls first; no is the transfer number sendCards
	 * returned.
	 */
	private State.Member alice, bob;
	private int no;

	/** Alice's center on its sent tab, with her transfer of 2 of her 5 cards that Bob accepted. */
	private TransferVTCenterActivity acceptedByBob() throws Exception {
		alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		bob = standIn.seedMember("bob", "pw", "Bob", 100, 1);
		standIn.state.giveItem(alice, 3001, 5);
		signIn(alice);
		no = sendCards("bob", 3001, 2);

		signIn(bob);
		TransferVTCenterActivity received = center(R.id.transfer_btn_itemCenter, TransferVTCenterActivity.class);
		row(received, no).findViewById(R.id.transferCenterItem_btn_agree).performClick();
		// The hint dialog showing is taken as the sign that Bob's acceptance has finished.
		await("the acceptance", () -> shown(ImageHintDialog.class));

		signIn(alice);
		TransferVTCenterActivity sent = center(R.id.transfer_btn_itemCenter, TransferVTCenterActivity.class);
		sent.findViewById(R.id.transferCenter_btn_transfer).performClick();
		return sent;
	}

	@Test
	public void theReceiverAcceptsAndTheSenderSendsTheCardsByIdAndPhone() throws Exception {
		TransferVTCenterActivity sent = acceptedByBob();
		// the underlined count opens the cards of the transfer
		row(sent, no).findViewById(R.id.transferCenterItem_tv_point).performClick();
		// The card list opens on its own dialog, so the wait is for that dialog to be the latest.
		await("the cards of the transfer", () -> ShadowDialog.getLatestDialog() instanceof TransferCardListDialog);
		Dialog cards = ShadowDialog.getLatestDialog();
		assertEquals("Items in this transfer|2|", texts(cards.getWindow().getDecorView()));
		cards.findViewById(R.id.dialog_btn_single).performClick();

		row(sent, no).findViewById(R.id.transferCenterItem_btn_agree).performClick();
		// Only the last four characters are entered, e.g. a phone "0912345678" gives "5678".
		verify(sent, alice.idNumber.substring(alice.idNumber.length() - 4), alice.phone.substring(alice.phone.length() - 4));
		await("the transfer", () -> dialogTexts().equals("2 items were transferred to Bob.|"));
		// The accepted 2 cards reach Bob, and Alice keeps 5 - 2 = 3.
		assertEquals(2, bob.count(3001));
		assertEquals(3, alice.count(3001));
	}

	@Test
	public void aCenterMadeAgainWhileTheInputDialogShowsSendsTheCardsOfTheTappedRow() throws Exception {
		TransferVTCenterActivity sent = acceptedByBob();
		row(sent, no).findViewById(R.id.transferCenterItem_btn_agree).performClick();
		// Android ends the center behind the dialog and makes it again from its saved state
		Bundle saved = new Bundle();
		// This fills the bundle as the system would before ending the activity.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(sent, saved);
		// A new center with the same intent is created from the saved bundle and run up to
		// resumed.
		TransferVTCenterActivity again = Robolectric.buildActivity(TransferVTCenterActivity.class, sent.getIntent()).setup(saved).get();
		// The input dialog's result is given to the new center, which must still know the tapped
		// row from the saved state.
		verify(again, alice.idNumber.substring(alice.idNumber.length() - 4), alice.phone.substring(alice.phone.length() - 4));
		await("the transfer", () -> dialogTexts().equals("2 items were transferred to Bob.|"));
		// Bob gets the 2 cards although the center that started the dialog was replaced.
		assertEquals(2, bob.count(3001));
	}
}
