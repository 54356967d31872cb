/*
 * Covers RegisterActivity in register mode, with ProfileActivity behind it. One test runs the
 * whole flow: choosing a country, getting the SMS code, filling the profile and signing in with
 * the new account. The other checks that a wrong code and a too-short password are refused.
 */
package com.cydetro.prime.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.activity.ReelGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new member registers with a phone and an SMS code, fills the profile, and is signed in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends SignInScreens {

	private RegisterActivity registerScreen() {
		// The is_register extra set to true selects register mode, whereas BindPhoneTest reaches
		// the same activity from other screens.
		return start(RegisterActivity.class, intent(RegisterActivity.class).putExtra("is_register", true));
	}

	@Test
	public void aNewMemberRegistersAndCanThenSignIn() throws Exception {
		RegisterActivity register = registerScreen();
		click(register, R.id.register_rl_chooseCountry);
		CountrySelectActivity countries = started(register, CountrySelectActivity.class);
		ListView list = countries.findViewById(R.id.country_select_lv_countrylist);
		// Position and id 3 pick the fourth entry in the list, which must show Malaysia with code
		// +60.
		list.performItemClick(null, 3, 3);
		giveBack(register, countries);
		assertEquals("Malaysia", text(register, R.id.register_tv_chooseCountry));
		assertEquals("+60", text(register, R.id.register_et_countryCode));
		askForTheSmsCode(register, "0123456789");
		click(register, R.id.topbar_btn_next);

		ProfileActivity profile = started(register, ProfileActivity.class);
		await("a random nickname", () -> text(profile, R.id.profile_et_nickname).length() > 0);
		type(profile, R.id.profile_et_account, "newbie01");
		type(profile, R.id.profile_et_password, "Gx7pk2");
		type(profile, R.id.profile_et_checkPassword, "Gx7pk2");
		type(profile, R.id.profile_et_realName, "New Bie");
		type(profile, R.id.profile_et_idPassport, "A123456789");
		click(profile, R.id.profile_iv_checkUserProvision);
		click(profile, R.id.topbar_btn_next);

		afterInitialize(profile, ReelGameActivity.class);
		// The country code is stored without its plus sign.
		assertEquals("60", standIn.state.byAccount("newbie01").countryCode);
		assertEquals("123456789", standIn.state.byAccount("newbie01").phone);
		// the account and password are the member's now: AppLogin knows them and finds the member online
		assertEquals(7, login("newbie01", "Gx7pk2").result);
	}

	@Test
	public void aWrongSmsCodeAndATooShortPasswordArePointedOut() throws Exception {
		RegisterActivity register = registerScreen();
		type(register, R.id.register_et_countryCode, "886");
		askForTheSmsCode(register, "0912345678");
		// A wrong code typed over the one the app filled in must be refused, and the register
		// screen must stay open.
		type(register, R.id.register_et_authenticateCode, "0000");
		click(register, R.id.topbar_btn_next);
		assertEquals(register.getString(R.string.dialog_message_codeError), dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		assertFalse(register.isFinishing());

		// The profile screen is started on its own, because its password check needs no earlier
		// step.
		ProfileActivity profile = start(ProfileActivity.class, intent(ProfileActivity.class));
		// Four characters are too short, so the hint shows and next stays disabled.
		type(profile, R.id.profile_et_password, "Gx7p");
		assertEquals(profile.getString(R.string.profile_hint_tooShort), text(profile, R.id.profile_tv_passwordHint));
		assertFalse(profile.findViewById(R.id.topbar_btn_next).isEnabled());
	}
}
