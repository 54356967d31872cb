package com.cydetro.prime.ui.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.InitializeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import gameserver.AgainstTheStandIn;

/** Steps the sign-in screens' tests share: start a screen, type, tap, answer dialogs, follow the screens a screen opens. */
abstract class SignInScreens extends AgainstTheStandIn {

	static Intent intent(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Types into a field, which takes the focus as it does on a device (Robolectric's getCurrentFocus reports only what a test sets). */
	static void type(Activity a, int id, String text) {
		EditText field = a.findViewById(id);
		field.requestFocus();
		Shadows.shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The open dialog's title, once a CommonDialog is showing. */
	String dialogTitle() throws InterruptedException {
		await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_title) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_title)).getText().toString();
	}

	/** Taps a button (dialog_btn_single, _left, _right) of the open dialog. */
	void answerDialog(int button) throws InterruptedException {
		dialogTitle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
	}

	/** Taps the view with this tag in the sign-in SDK's login dialog, once that shows. */
	void inSdkDialog(String tag) throws InterruptedException {
		await("the sign-in dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag) != null);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	/** Signs in with an account and password in the sign-in SDK's login dialog. */
	void signInWithSdk(String account, String password) throws InterruptedException {
		inSdkDialog("account");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewWithTag("account")).setText(account);
		((EditText) dialog.findViewWithTag("password")).setText(password);
		dialog.findViewWithTag("login_account").performClick();
	}

	/** Gives a phone number on RegisterActivity and enters the SMS code it brings. */
	void verifyPhone(RegisterActivity register, String phone) throws InterruptedException {
		type(register, R.id.register_et_countryCode, "886");
		type(register, R.id.register_et_phoneNumber, phone);
		tap(register, R.id.register_btn_submit);
		answerDialog(R.id.dialog_btn_right);
		await("the SMS code", () -> text(register, R.id.register_et_authenticateCode).length() == 6);
		tap(register, R.id.topbar_btn_next);
	}

	/** The next screen a started, once it starts one (the list of starts for a result holds every start). */
	Intent next(Activity a) throws InterruptedException {
		ShadowActivity shadow = Shadows.shadowOf(a);
		await("the screen after " + a.getClass().getSimpleName(), () -> shadow.peekNextStartedActivityForResult() != null);
		return shadow.getNextStartedActivityForResult().intent;
	}

	/** Hands the result of child, which a started with the intent started, back to a. */
	static void giveBack(Activity a, Intent started, Activity child) {
		Shadows.shadowOf(a).receiveResult(started, Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
	}

	/** Runs the screen a started for a result and hands the result back to a. */
	<T extends Activity> T runForResult(Activity a, Class<T> screen) throws InterruptedException {
		Intent started = next(a);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T child = start(screen, started);
		await(screen.getSimpleName() + " to finish", child::isFinishing);
		giveBack(a, started, child);
		return child;
	}

	/** After a login, InitializeActivity runs and hands on: the screen it leads to. */
	Intent afterInitialize(Activity a) throws InterruptedException {
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(runForResult(a, InitializeActivity.class)).getResultCode());
		return next(a);
	}
}
