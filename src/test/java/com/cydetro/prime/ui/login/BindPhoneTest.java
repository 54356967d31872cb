package com.cydetro.prime.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.PreloadActivity;
import com.cydetro.prime.ui.activity.ReelGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/** A phone bound to an account that lacks one, a Facebook account finished, and SMS re-verification refusing a wrong code. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest extends SignInScreens {

	@Test
	public void aFacebookUserBindsAPhoneAndFinishesTheAccount() throws Exception {
		PreloadActivity preload = start(PreloadActivity.class, intent(PreloadActivity.class));
		clickInSdkDialog("bind_facebook");
		RegisterActivity register = started(preload, RegisterActivity.class);
		verifyPhone(register, "0912345678");

		FBProfileActivity profile = started(register, FBProfileActivity.class);
		// The nickname is filled in asynchronously, so the test waits for a non-empty value before
		// typing the other fields.
		await("a random nickname", () -> text(profile, R.id.profile_et_nickname).length() > 0);
		type(profile, R.id.profile_et_realName, "Face Book");
		type(profile, R.id.profile_et_idPassport, "A123456789");
		click(profile, R.id.topbar_btn_next);

		afterInitialize(profile, ReelGameActivity.class);
		State.Member member = standIn.state.byPhone("886", "0912345678");
		assertEquals(member.fbId + "@fb", member.account);
		assertEquals("Face Book", member.realName);
	}

	@Test
	public void aFacebookUserGivesThePhoneOfAnAccountAndSignsInToIt() throws Exception {
		// The same flow as the next test, entered from the login_facebook entry.
		givesThePhoneOfAnAccountAndSignsInToIt("login_facebook");
	}

	@Test
	public void aNewFacebookAccountGivesThePhoneOfAnAccountAndSignsInToIt() throws Exception {
		givesThePhoneOfAnAccountAndSignsInToIt("bind_facebook");
	}

	/** From the sign-in dialog's Facebook button or link (RegisterActivity's bind or register mode). */
	private void givesThePhoneOfAnAccountAndSignsInToIt(String facebook) throws Exception {
		// Prefixing a zero turns Alice's stored number into the local form typed on the register
		// screen, so the phone matches her existing account.
		State.Member alice = standIn.seedMember("alice1", "secret1", "Alice", 500, 1);
		PreloadActivity preload = start(PreloadActivity.class, intent(PreloadActivity.class));
		clickInSdkDialog(facebook);
		RegisterActivity register = started(preload, RegisterActivity.class);
		verifyPhone(register, "0" + alice.phone);
		// The second login_facebook click signs in once the phone is known. The profile values are
		// read from ModelHelper, so they show that the app took Alice's Facebook account and not a
		// new one.
		clickInSdkDialog("login_facebook");

		afterInitialize(register, MainActivity.class);
		assertEquals(alice.fbId + "@fb", ModelHelper.getString(GlobalModel.ProfileSettings.account));
		assertEquals("Alice", ModelHelper.getString(GlobalModel.ProfileSettings.nickname));
	}

	/** A phone-locked member signs in from the phone screen, verifies this device by SMS, and then gets in. */
	@Test
	public void aPhoneLockedMemberVerifiesTheDeviceAndSignsIn() throws Exception {
		State.Member alice = standIn.seedMember("alice1", "secret1", "Alice", 500, 1);
		alice.phoneLock = true;
		PreloadActivity preload = start(PreloadActivity.class, intent(PreloadActivity.class));
		clickInSdkDialog("login_facebook");
		RegisterActivity register = started(preload, RegisterActivity.class);
		verifyPhone(register, "0" + alice.phone);
		clickInSdkDialog("login_facebook");
		assertEquals("This device must be verified: a code will be sent to your phone.", dialogTitle());
		answerDialog(R.id.dialog_btn_single);

		ReVerifiedActivity reverify = started(register, ReVerifiedActivity.class);
		// Nothing is typed before submitting, so the code field must already hold the code sent by
		// SMS.
		answerDialog(R.id.dialog_btn_single);
		click(reverify, R.id.phoneLock_btn_sumbit);
		assertEquals("This device is verified.", dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		// Once the verification result is given back, the same Facebook login is tried again and
		// now must reach the hub.
		giveBack(register, reverify);
		clickInSdkDialog("login_facebook");
		afterInitialize(register, MainActivity.class);
	}

	@Test
	public void anAccountWithoutAPhoneBindsOneAndSignsInAgain() throws Exception {
		State.Member bob = standIn.seedMember("bobby1", "secret1", "Bob", 0, 1);
		RegisterActivity register = bindsAPhone(bob);
		assertEquals(register.getString(R.string.authenticate_title), text(register, R.id.topbar_tv_title));
		// Signing in again through the SDK with the same account and password must now pass
		// InitializeActivity to the hub.
		signInWithSdk("bobby1", "secret1");

		afterInitialize(register, MainActivity.class);
		assertTrue(bob.verified);
		assertEquals("912345678", bob.phone);
	}

	@Test
	public void backFromResettingThePasswordWhileBindingTheMemberLogsIn() throws Exception {
		RegisterActivity register = bindsAPhone(standIn.seedMember("bobby1", "secret1", "Bob", 0, 1));
		// A password reset chosen midway through binding, and then closed, must leave the register
		// screen able to move on to LoginActivity.
		clickInSdkDialog("reset_password");
		RetrievePasswordActivity reset = started(register, RetrievePasswordActivity.class);
		type(reset, R.id.retrievePassword_et_account, "bobby1");
		// The number bindsAPhone bound, typed without its leading zero.
		type(reset, R.id.retrievePassword_et_phoneNumber, "912345678");
		click(reset, R.id.retrievePassword_btn_retrievePassword);
		assertEquals("A new password was sent to your phone.", dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		giveBack(register, reset);
		next(register, LoginActivity.class);
	}

	/** A member without a phone logs in, and RegisterActivity binds 0912345678 to the account. */
	private RegisterActivity bindsAPhone(State.Member member) throws Exception {
		// Clearing verified is what sends this member's login to RegisterActivity in the tests
		// that use this helper.
		member.verified = false;
		LoginActivity login = loginScreen(member.account, member.password);
		click(login, R.id.login_btn_submit);
		RegisterActivity register = started(login, RegisterActivity.class);
		verifyPhone(register, "0912345678");
		return register;
	}

	@Test
	public void aWrongReVerificationCodeIsRefused() throws Exception {
		standIn.seedMember("alice1", "secret1", "Alice", 500, 1).phoneLock = true;
		// ReVerifiedActivity is opened directly after a login. A wrong code must bring an error
		// dialog and leave the screen open for another try.
		login("alice1", "secret1");
		ReVerifiedActivity reverify = start(ReVerifiedActivity.class, intent(ReVerifiedActivity.class));
		answerDialog(R.id.dialog_btn_single);
		type(reverify, R.id.phoneLock_et_code, "0000");
		click(reverify, R.id.phoneLock_btn_sumbit);
		assertEquals("The verification code is not correct.", dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		assertFalse(reverify.isFinishing());
	}
}
