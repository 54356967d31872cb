package com.cydetro.prime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.cydetro.prime.FromTheStart;
import com.cydetro.prime.R;
import com.cydetro.prime.util.RemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;

@RunWith(RobolectricTestRunner.class)
public class PreloadActivityTest extends FromTheStart {

	/** The environment picked in EnvironmentActivity is the one the next start's bootstrap calls. */
	@Test
	public void thePickedEnvironmentIsTheOneTheNextBootstrapCalls() throws Exception {
		PreloadActivity preload = start();
		preload.findViewById(R.id.preload_tv_chooseEnvironment).performClick();
		EnvironmentActivity environment = started(preload, EnvironmentActivity.class);
		tap(environment.findViewById(R.id.environment_ll_choose));
		// the user turns the wheel to TEST, whose address ends in "/"
		wheel(environment, R.id.wheel_wv_left).setCurrentItem(2);
		assertEquals("http://www-old.portal.example/", text(environment, R.id.environment_tv_domain));
		tap(environment.findViewById(R.id.topbar_btn_next));
		assertTrue(environment.isFinishing());

		start();
		List<State.Received> bootstraps = standIn.received("/AppAjaxs/GetDataInfoURL.ashx");
		assertEquals("gameweb-rd.portal.example", bootstraps.get(0).host);
		assertEquals("www-old.portal.example", bootstraps.get(1).host);
	}

	/**
	 * The bootstrap ends in the sign-in SDK's choices; after a failed sign-in the screen's own
	 * account and register buttons show, and they ask for maintenance first: a maintenance answer
	 * shows its dialog instead of the sign-in.
	 */
	@Test
	public void aMaintenanceAnswerToTheAccountButtonShowsItsDialog() throws Exception {
		standIn.seedMember("alice", "secret", "Alice", 1000, 1);
		PreloadActivity preload = start();
		View account = preload.findViewById(R.id.preload_iv_account);
		View register = preload.findViewById(R.id.preload_iv_register);
		assertEquals(View.INVISIBLE, account.getVisibility());
		signInWithSdk("alice", "wrong");
		awaitDialog("The account or password is not correct.").findViewById(R.id.dialog_btn_single).performClick();
		assertEquals(View.VISIBLE, account.getVisibility());
		assertEquals(View.VISIBLE, register.getVisibility());

		standIn.state.maintenance = true;
		tap(account);
		awaitDialog(preload.getString(R.string.action_maintain));
		assertEquals(null, sdkDialog());
	}

	/** A newer version in the remote config brings the update dialog, with its version and news, instead of the sign-in. */
	@Test
	public void aNewerVersionInTheRemoteConfigOffersTheUpdate() throws Exception {
		Map<String, String> values = new HashMap<>();
		values.put("latest_version_code", "2");
		values.put("latest_version_name", "1.1.0");
		values.put("latest_version_description", "Night tables.");
		FirebaseRemoteConfig.setProjectValuesForTest(values);
		// a new process: the first PreloadActivity fetches
		RemoteConfig.fetched = false;
		try {
			PreloadActivity preload = started(start(LaunchActivity.class, null), PreloadActivity.class);
			Dialog update = awaitDialog(preload.getString(R.string.version_update_title));
			assertEquals("Version 1.1.0 is available.", text(update.findViewById(R.id.dialog_tv_hint_head)));
			assertEquals("Night tables.", text(update.findViewById(R.id.dialog_tv_message)));
			assertNull(sdkDialog());
		} finally {
			FirebaseRemoteConfig.setProjectValuesForTest(Collections.emptyMap());
			RemoteConfig.fetched = false;
		}
	}
}
