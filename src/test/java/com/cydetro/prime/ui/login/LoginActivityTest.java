package com.cydetro.prime.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.StandIn;
import gameserver.State;

/** Log in with account and password (LoginActivity), again over another device, or after an SMS re-verification. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends SignInScreens {

	@Test
	public void aMemberLogsInWithAccountAndPasswordAndEntersTheHub() throws Exception {
		standIn.seedMember("alice1", "secret1", "Alice", 500, 1);
		LoginActivity login = loginScreen("", "secret1");
		// With the password given but the account empty, submit stays disabled. Typing the account
		// is what enables it.
		assertFalse("no account, no log in", login.findViewById(R.id.login_btn_submit).isEnabled());
		type(login, R.id.login_et_account, "alice1");
		click(login, R.id.login_btn_submit);

		afterInitialize(login, MainActivity.class);
		// The first recorded AppLogin request must carry the typed account and SourceId 1.
		JSONObject sent = standIn.received("/MobileApp/AppLogin").get(0).params;
		assertEquals("alice1", sent.getString("Account"));
		assertEquals(1, sent.getInt("SourceId"));
	}

	@Test
	public void aWrongPasswordIsRefusedAndAMemberOnlineElsewhereIsSignedOutThere() throws Exception {
		State.Member alice = standIn.seedMember("alice1", "secret1", "Alice", 500, 1);
		LoginActivity login = loginScreen("alice1", "secret2");
		click(login, R.id.login_btn_submit);
		assertEquals("The account or password is not correct.", dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		assertFalse(login.isFinishing());

		// A second client connected as Alice stands for her other device. The try-with-resources
		// closes it when the block ends.
		try (StandIn.Client other = standIn.connect(alice)) {
			type(login, R.id.login_et_password, "secret1");
			click(login, R.id.login_btn_submit);
			afterInitialize(login, MainActivity.class);
			// The successful login goes out once as AppRelogin. The other client must get message
			// 115 within 5000 ms, and a null from await fails the test.
			assertEquals(1, standIn.received("/MobileApp/AppRelogin").size());
			assertNotNull("the other device is signed out", other.await(115, 5000));
		}
	}

	@Test
	public void aPhoneLockedMemberOnANewDeviceVerifiesBySmsAndIsLetIn() throws Exception {
		standIn.seedMember("alice1", "secret1", "Alice", 500, 1).phoneLock = true;
		LoginActivity login = loginScreen("alice1", "secret1");
		click(login, R.id.login_btn_submit);
		// The dialog shown on submit is answered, and only then does ReVerifiedActivity start.
		answerDialog(R.id.dialog_btn_single);

		ReVerifiedActivity reverify = started(login, ReVerifiedActivity.class);
		assertEquals(login.getString(R.string.accountSettings_sendHint), dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		assertTrue(reverify.findViewById(R.id.phoneLock_btn_sumbit).isEnabled());
		click(reverify, R.id.phoneLock_btn_sumbit);
		assertEquals("This device is verified.", dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		assertTrue(reverify.isFinishing());
		giveBack(login, reverify);

		afterInitialize(login, MainActivity.class);
		// Two AppLogin requests are expected: the one that led to verification, and the one made
		// after the result was given back.
		assertEquals(2, standIn.received("/MobileApp/AppLogin").size());
	}
}
