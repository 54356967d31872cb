package com.cydetro.prime;

import android.app.Dialog;

import com.cydetro.prime.ui.LaunchActivity;
import com.cydetro.prime.ui.PreloadActivity;

import org.robolectric.shadows.ShadowDialog;

import gameserver.WithTheStandIn;

/**
 * Tests that begin where the user begins: LaunchActivity and the screens it opens (start()).
 */
public abstract class FromTheStart extends WithTheStandIn {

	/** LaunchActivity, then PreloadActivity once its bootstrap has shown the sign-in SDK's dialog. */
	protected PreloadActivity start() throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		PreloadActivity preload = started(start(LaunchActivity.class, null), PreloadActivity.class);
		await("the sign-in dialog", () -> sdkDialog() != null && sdkDialog() != before);
		return preload;
	}
}
