package com.cydetro.prime.ui.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.InitializeActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import gameserver.AgainstTheStandIn;

/** Steps the sign-in screens' tests share: start a screen, type, click, verify a phone, sign in through InitializeActivity. */
abstract class SignInScreens extends AgainstTheStandIn {

	static Intent intent(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** Types into a field, which takes the focus as it does on a device (Robolectric's getCurrentFocus reports only what a test sets). */
	static void type(Activity a, int id, String text) {
		EditText field = a.findViewById(id);
		field.requestFocus();
		Shadows.shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	/** A click at once, without the pause of a user's tap (tap). */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** LoginActivity, started on its own, with the account and password typed in. */
	LoginActivity loginScreen(String account, String password) {
		LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
		type(login, R.id.login_et_account, account);
		type(login, R.id.login_et_password, password);
		return login;
	}

	/** Gives a phone number on RegisterActivity, confirms it, and waits for the SMS code the app fills in. */
	void askForTheSmsCode(RegisterActivity register, String phone) throws InterruptedException {
		type(register, R.id.register_et_phoneNumber, phone);
		click(register, R.id.register_btn_submit);
		answerDialog(R.id.dialog_btn_right);
		await("the SMS code", () -> text(register, R.id.register_et_authenticateCode).length() == 6);
	}

	/** Gives a phone number (Taiwan) on RegisterActivity and enters the SMS code it brings. */
	void verifyPhone(RegisterActivity register, String phone) throws InterruptedException {
		type(register, R.id.register_et_countryCode, "886");
		askForTheSmsCode(register, phone);
		click(register, R.id.topbar_btn_next);
	}

	/** After a login, InitializeActivity runs and hands on: the screen it leads to, which must be the one expected. */
	Intent afterInitialize(Activity a, Class<? extends Activity> then) throws InterruptedException {
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(runForResult(a, InitializeActivity.class)).getResultCode());
		return next(a, then);
	}
}
