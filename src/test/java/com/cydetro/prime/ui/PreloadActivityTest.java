package com.cydetro.prime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydetro.prime.FromTheStart;
import com.cydetro.prime.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;

@RunWith(RobolectricTestRunner.class)
public class PreloadActivityTest extends FromTheStart {

	/** J2: the environment picked in EnvironmentActivity is the one the next start's bootstrap calls. */
	@Test
	public void thePickedEnvironmentIsTheOneTheNextBootstrapCalls() throws Exception {
		PreloadActivity preload = start();
		preload.findViewById(R.id.preload_tv_chooseEnvironment).performClick();
		EnvironmentActivity environment = started(preload, EnvironmentActivity.class);
		tap(environment.findViewById(R.id.environment_ll_choose));
		// the user turns the wheel to QC1
		wheel(environment, R.id.wheel_wv_left).setCurrentItem(3);
		assertEquals("http://www.qc1.portal.example", text(environment, R.id.environment_tv_domain));
		tap(environment.findViewById(R.id.topbar_btn_next));
		assertTrue(environment.isFinishing());

		start();
		List<State.Received> bootstraps = standIn.received("/AppAjaxs/GetDataInfoURL.ashx");
		assertEquals("gameweb-rd.portal.example", bootstraps.get(0).host);
		assertEquals("www.qc1.portal.example", bootstraps.get(1).host);
	}

	/**
	 * J3: the bootstrap ends in the sign-in SDK's choices; after a failed sign-in the screen's own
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
}
