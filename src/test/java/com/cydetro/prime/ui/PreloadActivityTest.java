package com.cydetro.prime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetro.prime.FromTheStart;
import com.cydetro.prime.R;

import java.util.List;

import androidx.fragment.app.DialogFragment;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.State;

@RunWith(RobolectricTestRunner.class)
public class PreloadActivityTest extends FromTheStart {

	/** J2: the environment picked in EnvironmentActivity is the one the next start's bootstrap calls. */
	@Test
	public void thePickedEnvironmentIsTheOneTheNextBootstrapCalls() throws Exception {
		PreloadActivity preload = start();
		preload.findViewById(R.id.preload_tv_chooseEnvironment).performClick();
		EnvironmentActivity environment = (EnvironmentActivity) follow(preload, EnvironmentActivity.class);
		tap(environment.findViewById(R.id.environment_ll_choose));
		await("the wheel", () -> wheel(environment) != null && wheel(environment).isShowing());
		// the user turns the wheel to QC1
		((WheelView) wheel(environment).findViewById(R.id.wheel_wv_left)).setCurrentItem(3);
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
		((EditText) sdkView("account")).setText("alice");
		((EditText) sdkView("password")).setText("wrong");
		clickInSdkDialog("login_account");
		Dialog error = awaitDialog("The account or password is not correct.");
		error.findViewById(R.id.dialog_btn_single).performClick();
		assertEquals(View.VISIBLE, account.getVisibility());
		assertEquals(View.VISIBLE, register.getVisibility());

		standIn.state.maintenance = true;
		tap(account);
		awaitDialog(preload.getString(R.string.action_maintain));
		assertEquals(null, sdkDialog());
	}

	private static Dialog wheel(EnvironmentActivity environment) {
		DialogFragment wheel = (DialogFragment) environment.getSupportFragmentManager().findFragmentByTag("WheelDialog");
		return wheel == null ? null : wheel.getDialog();
	}

	private Dialog awaitDialog(String title) throws InterruptedException {
		await(title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_title) != null
				&& title.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_title))));
		return ShadowDialog.getLatestDialog();
	}

	private static String text(android.app.Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
