package com.cydetro.prime.ui.settings;

import android.content.Intent;

import com.cydetro.prime.ui.MainActivity;

import org.robolectric.Shadows;

import gameserver.AgainstTheStandIn;
import gameserver.State;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/** The settings screens' tests: signed in, from the hub's settings page, a screen at a time. */
abstract class SettingsScreens extends AgainstTheStandIn {

	/** Signs m in with account and password and opens the hub on its settings page. */
	protected MainActivity hub(State.Member m) throws InterruptedException {
		signIn(m);
		// as LoginActivity keeps it after an account login
		ModelHelper.setInt(GlobalModel.ProfileSettings.loginSource, 1);
		MainActivity hub = start(MainActivity.class, new Intent().putExtra("page_index", 4));
		Shadows.shadowOf(hub.getMainLooper()).idle();
		return hub;
	}
}
