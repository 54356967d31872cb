/*
 * Tests the retrieve screens reached from the SDK dialog and from LoginActivity. An unknown phone
 * is refused, and a known one gets the account name or a new password by SMS. The text read from
 * lastSms is then used to log in. Country code editing is also checked to leave the request
 * working.
 */
package com.cydetro.prime.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.PreloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;

/** The account name, or a new password, sent by SMS to the member's phone; then the member logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class RetrieveTest extends SignInScreens {

	@Test
	public void aMemberGetsTheAccountNameBySmsAndCanLogIn() throws Exception {
		State.Member alice = standIn.seedMember("alice1", "secret1", "Alice", 500, 1);
		PreloadActivity preload = start(PreloadActivity.class, intent(PreloadActivity.class));
		clickInSdkDialog("retrieve_account");
		RetrieveAccountActivity retrieve = started(preload, RetrieveAccountActivity.class);
		type(retrieve, R.id.retrievePassword_et_phoneNumber, "1234");
		click(retrieve, R.id.retrievePassword_btn_retrievePassword);
		assertEquals("No account uses this phone number.", dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		assertFalse(retrieve.isFinishing());

		// Alice's stored number, without a leading zero, is typed as it is.
		type(retrieve, R.id.retrievePassword_et_phoneNumber, alice.phone);
		click(retrieve, R.id.retrievePassword_btn_retrievePassword);
		assertEquals("Your account name was sent to your phone.", dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		assertEquals("Your account name is alice1", lastSms());
		giveBack(preload, retrieve);
		// Once the retrieve screen is closed, the preload screen must go on to LoginActivity.
		next(preload, LoginActivity.class);
	}

	/** The country code typed anew before the phone number still lets the member ask for the account name. */
	@Test
	public void aCountryCodeTypedBeforeThePhoneNumberStillLetsTheMemberAsk() throws Exception {
		State.Member alice = standIn.seedMember("alice1", "secret1", "Alice", 500, 1);
		RetrieveAccountActivity retrieve = start(RetrieveAccountActivity.class, intent(RetrieveAccountActivity.class));
		// A bare "+" followed by the full code mimics a user editing the field. The request must
		// still go out and succeed.
		type(retrieve, R.id.retrievePassword_et_countryCode, "+");
		type(retrieve, R.id.retrievePassword_et_countryCode, "+886");
		type(retrieve, R.id.retrievePassword_et_phoneNumber, alice.phone);
		click(retrieve, R.id.retrievePassword_btn_retrievePassword);
		assertEquals("Your account name was sent to your phone.", dialogTitle());
	}

	@Test
	public void aMemberResetsThePasswordAndLogsInWithTheNewOne() throws Exception {
		State.Member alice = standIn.seedMember("alice1", "secret1", "Alice", 500, 1);
		LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
		type(login, R.id.login_et_account, "alice1");
		// The retrieve-password link on the login screen opens RetrievePasswordActivity, which is
		// filled in separately.
		click(login, R.id.login_tv_retrievePassword);
		RetrievePasswordActivity reset = started(login, RetrievePasswordActivity.class);
		type(reset, R.id.retrievePassword_et_account, "alice1");
		type(reset, R.id.retrievePassword_et_phoneNumber, alice.phone);
		click(reset, R.id.retrievePassword_btn_retrievePassword);
		assertEquals("A new password was sent to your phone.", dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		giveBack(login, reset);
		// The account field is empty after returning from the reset, so it is typed again.
		assertEquals("", text(login, R.id.login_et_account));

		type(login, R.id.login_et_account, "alice1");
		// The new password is the SMS text with its fixed prefix removed.
		type(login, R.id.login_et_password, lastSms().replace("Your new password is ", ""));
		click(login, R.id.login_btn_submit);
		afterInitialize(login, MainActivity.class);
	}
}
