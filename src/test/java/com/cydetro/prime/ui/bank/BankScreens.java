package com.cydetro.prime.ui.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;

import java.util.Collections;

import org.robolectric.shadows.ShadowDialog;

import gameserver.AgainstTheStandIn;
import sgt.utils.website.api.ItemTransferApi;
import sgt.utils.website.request.MemberTransferRequest;
import sgt.utils.website.request.MemberTransferVtRequest;

/** The bank's screens as a user reaches them: the hub's bank page (page 3), then its buttons. */
abstract class BankScreens extends AgainstTheStandIn {

	/** Opens the hub on the bank page and taps one of its buttons; the screen that opens is started. */
	protected <T extends Activity> T fromBank(int buttonId, Class<T> screen) throws InterruptedException {
		return open(start(MainActivity.class, new Intent().putExtra("page_index", 3)), buttonId, screen);
	}

	/** A transfer of points to the account, made as the signed-in member's TransferOutActivity makes it; its number. */
	protected int sendPoints(String account, double points) throws InterruptedException {
		final Object[] no = new Object[1];
		MemberTransferRequest.MemberTransferListener listener = new MemberTransferRequest.MemberTransferListener() {
			@Override public void onSuccess(int code, String message, int transferNo) { no[0] = code == 0 ? transferNo : message; }
			@Override public void onError(String error) { no[0] = error; }
		};
		keep.add(listener);
		MemberTransferRequest request = new MemberTransferRequest(listener);
		request.setParameter(account, points);
		request.send();
		await("MemberTransfer", () -> no[0] != null);
		return (Integer) no[0];
	}

	/** A transfer of cards of one item to the account, as TransferVTOutActivity makes it; its number. */
	protected int sendCards(String account, int itemId, int count) throws InterruptedException {
		final Object[] no = new Object[1];
		MemberTransferVtRequest.MemberTransferVtListener listener = new MemberTransferVtRequest.MemberTransferVtListener() {
			@Override public void onSuccess(int code, String message, int transferNo) { no[0] = code == 0 ? transferNo : message; }
			@Override public void onError(String error) { no[0] = error; }
		};
		keep.add(listener);
		ItemTransferApi.TransferItem item = new ItemTransferApi.TransferItem();
		item.itemId = String.valueOf(itemId);
		item.count = count;
		item.endDate = "";
		MemberTransferVtRequest request = new MemberTransferVtRequest(listener);
		request.setParameter(account, Collections.singletonList(item));
		request.send();
		await("MemberTransferVT", () -> no[0] != null);
		return (Integer) no[0];
	}

	/** A transfer center, opened from the hub's bank page and the transfer menu. */
	protected <T extends Activity> T center(int menuButtonId, Class<T> screen) throws InterruptedException {
		return open(fromBank(R.id.bank_btn_transfer, TransferActivity.class), menuButtonId, screen);
	}

	/** The row of a transfer center that shows this transfer, once the list has it. */
	protected View row(Activity center, int transferNo) throws InterruptedException {
		ViewGroup list = center.findViewById(R.id.transferCenter_lv_myList);
		final View[] found = new View[1];
		await("transfer No. " + transferNo, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains("No. " + transferNo + "|")) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Answers the TransferInputDialog a center starts: sets the ID and phone ends or the code (null
	 * keeps the code the app filled in), confirms, and hands the result back to the center.
	 */
	protected void verify(Activity center, String identity, String phoneOrCode) throws InterruptedException {
		TransferInputDialog input = started(center, TransferInputDialog.class);
		if (identity != null) {
			((TextView) input.findViewById(R.id.dialog_et_inputIdentity)).setText(identity);
		}
		if (phoneOrCode != null) {
			((TextView) input.findViewById(R.id.dialog_et_inputPhone)).setText(phoneOrCode);
		}
		input.findViewById(R.id.dialog_btn_right).performClick();
		giveBack(center, input);
	}

	/**
	 * Whether a dialog of this kind has shown in this test. The hint dialog closes by itself and
	 * the list's progress dialog can follow it at once, so the latest dialog may already be another.
	 */
	protected static boolean shown(Class<? extends Dialog> kind) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (kind.isInstance(dialog)) {
				return true;
			}
		}
		return false;
	}

	/** The texts of the latest dialog (texts), or "" before any. */
	protected static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
	}

	/** The texts a view shows, its shown TextViews' in layout order, joined by "|". */
	protected static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		} else if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		} else if (!(view instanceof ViewGroup)) {
			return "";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}
}
