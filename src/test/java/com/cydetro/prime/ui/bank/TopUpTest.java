/*
 * Tests the top-up screen opened from the bank page. The first test covers the product list, the
 * monthly allowance dialog and a purchase whose payment fails and leaves the points unchanged. The
 * second makes an order and a paid store purchase directly, through CreateOrderRequest and
 * IabHelper, then opens the screen and expects that purchase to be credited.
 */
package com.cydetro.prime.ui.bank;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.cydetro.prime.R;
import com.cydetro.prime.iab.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.State;
import sgt.utils.website.api.SkuPayloadApi;
import sgt.utils.website.request.CreateOrderRequest;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest extends BankScreens {

	@Test
	public void theProductsShowAndAPurchaseEndsUnpaid() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		signIn(alice);
		TopUpActivity topUp = fromBank(R.id.bank_btn_top_up, TopUpActivity.class);
		ListView list = topUp.findViewById(R.id.topUp_lv_purchaseList);
		// the products, then this month's allowance: its cancel button keeps the screen (confirm closes it)
		await("the allowance", () -> dialogTexts().contains("100000 more points"));
		// The product list shows three rows before the allowance dialog is cancelled.
		assertEquals(3, list.getChildCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();

		list.getChildAt(1).performClick();
		// With IabHelper not set to pay, the purchase ends in a toast and Alice keeps her 1000
		// points.
		await("the payment", () -> ShadowToast.getLatestToast() != null);
		assertEquals("支付失敗", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, alice.points, 0);
	}

	@Test
	public void aPurchaseTheStoreStillHoldsIsReconfirmedCreditedAndConsumed() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		signIn(alice);
		// an earlier purchase that was paid but not credited: its order, then the store's purchase
		final String[] payload = new String[1];
		CreateOrderRequest.CreateOrderListener created = new CreateOrderRequest.CreateOrderListener() {
			@Override public void onResult(SkuPayloadApi.SkuPayloadResult result) { payload[0] = result.payload; }
			@Override public void onError(String error) { payload[0] = error; }
		};
		// The listener is added to the base class's keep list for the rest of the test, as
		// sendPoints does.
		keep.add(created);
		CreateOrderRequest order = new CreateOrderRequest(created);
		order.setParameter("points_500");
		order.send();
		await("the order", () -> payload[0] != null);
		// Payment succeeds only inside this try; the finally turns it off again, so later
		// purchases end unpaid as in the first test.
		IabHelper.setPaysForTest(true);
		try {
			// The order's payload goes into the store purchase, so the app can match the purchase
			// to the order when it finds it held.
			new IabHelper(null).launchPurchaseFlow(null, "points_500", 10001, (result, purchase) -> { }, payload[0]);
		} finally {
			IabHelper.setPaysForTest(false);
		}

		fromBank(R.id.bank_btn_top_up, TopUpActivity.class);
		// the app logs a purchase once the store has consumed it
		await("the provisioning log", () -> !standIn.received("/MobileApp/CallNewpmWLog").isEmpty());
		// The credited purchase adds the 500 points of "points_500" to Alice's 1000.
		assertEquals(1500, alice.points, 0);
	}
}
