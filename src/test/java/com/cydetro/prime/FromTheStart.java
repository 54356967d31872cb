package com.cydetro.prime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.cydetro.prime.ui.LaunchActivity;
import com.cydetro.prime.ui.PreloadActivity;


import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import gameserver.WithTheStandIn;

/**
 * Tests that begin where the user begins: LaunchActivity and the screens it opens (start()).
 */
public abstract class FromTheStart extends WithTheStandIn {

	/** LaunchActivity, then PreloadActivity once its bootstrap has shown the sign-in SDK's dialog. */
	protected PreloadActivity start() throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		Activity launch = launched(Robolectric.buildActivity(LaunchActivity.class).setup().get());
		PreloadActivity preload = (PreloadActivity) follow(launch, PreloadActivity.class);
		await("the sign-in dialog", () -> sdkDialog() != null && sdkDialog() != before);
		return preload;
	}

	/** Hook for each screen the start opens. */
	protected Activity launched(Activity activity) {
		return activity;
	}

	/** The sign-in SDK's dialog while it shows. */
	protected Dialog sdkDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.content)
				.findViewWithTag("login_guest") != null ? dialog : null;
	}

	/** A view of the sign-in SDK's dialog by its tag (GDSDK.gamedreamerLogin names them). */
	protected View sdkView(String tag) {
		return sdkDialog().getWindow().getDecorView().findViewWithTag(tag);
	}

	protected void clickInSdkDialog(String tag) {
		assertTrue(tag, sdkView(tag).performClick());
	}

	/** A tap as a user makes it: further apart from the last one than the app's guard against double taps. */
	protected void tap(View view) throws InterruptedException {
		Thread.sleep(800);
		assertTrue(view.performClick());
	}

	/** Runs the main looper until `from` starts its next screen, then creates that screen. */
	protected Activity follow(Activity from, Class<? extends Activity> expected) throws InterruptedException {
		return launched(Robolectric.buildActivity(expected, next(from, expected).intent).setup().get());
	}

	/**
	 * Runs the screen `from` started for a result until it finishes, then hands its result back;
	 * returns the screen that was started.
	 */
	protected Activity followForResult(Activity from, Class<? extends Activity> expected) throws InterruptedException {
		ShadowActivity.IntentForResult next = next(from, expected);
		Activity started = launched(Robolectric.buildActivity(expected, next.intent).setup().get());
		await(expected.getSimpleName() + " to finish", started::isFinishing);
		Shadows.shadowOf(from).receiveResult(next.intent, Shadows.shadowOf(started).getResultCode(),
				Shadows.shadowOf(started).getResultIntent());
		return started;
	}

	/** The next screen started (Robolectric keeps one list of them for the whole app). */
	protected ShadowActivity.IntentForResult next(Activity from, Class<? extends Activity> expected) throws InterruptedException {
		ShadowActivity shadow = Shadows.shadowOf(from);
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		await(expected.getSimpleName(), () -> (next[0] = shadow.getNextStartedActivityForResult()) != null);
		// the same start in the list of plain starts
		shadow.getNextStartedActivity();
		assertEquals(expected.getName(), next[0].intent.getComponent().getClassName());
		return next[0];
	}
}
