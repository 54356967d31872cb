package com.cydetro.prime.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/** Account settings from the hub: nickname, password, phone lock, invoice address, ID number. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends SettingsScreens {

	@Test
	public void nicknameAndPasswordReachTheMember() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret1", "Alice", 1000, 1);
		Activity account = open(hub(alice), R.id.settings_btn_account, AccountOptionActivity.class);
		// The account screen shows the seeded nickname before any change.
		assertEquals("Alice", text(account, R.id.accountSettings_tv_nickname));

		Activity nickname = open(account, R.id.accountSettings_btn_changeNickname, NickNameActivity.class);
		((EditText) nickname.findViewById(R.id.nickName_et_nickname)).setText("Bobby");
		nickname.findViewById(R.id.topbar_btn_next).performClick();
		giveBack(account, nickname);
		await("nickname saved", () -> "Bobby".equals(alice.nickname));
		await("label", () -> text(account, R.id.accountSettings_tv_nickname).equals("Bobby"));

		Activity password = open(account, R.id.accountSettings_btn_changePassword, ChangePasswordActivity.class);
		((EditText) password.findViewById(R.id.changePassword_et_password)).setText("secret1");
		((EditText) password.findViewById(R.id.changePassword_et_newPassword)).setText("abcde9");
		((EditText) password.findViewById(R.id.changePassword_et_checkPassword)).setText("abcde9");
		// A new password with a run of consecutive characters shows the consecutive-error hint,
		// and next stays disabled until it is replaced with lucky77.
		assertEquals(password.getString(R.string.profile_hint_consecutiveError), text(password, R.id.changePassword_tv_newPasswordHint));
		assertFalse(password.findViewById(R.id.topbar_btn_next).isEnabled());
		((EditText) password.findViewById(R.id.changePassword_et_newPassword)).setText("lucky77");
		((EditText) password.findViewById(R.id.changePassword_et_checkPassword)).setText("lucky77");
		assertTrue(password.findViewById(R.id.topbar_btn_next).isEnabled());
		password.findViewById(R.id.topbar_btn_next).performClick();
		awaitDialog(password.getString(R.string.changePassword_finish));
		assertEquals("lucky77", alice.password);
	}

	@Test
	public void aNicknameKeepsNoForbiddenCharacter() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret1", "Alice", 1000, 1);
		Activity account = open(hub(alice), R.id.settings_btn_account, AccountOptionActivity.class);
		Activity nickname = open(account, R.id.accountSettings_btn_changeNickname, NickNameActivity.class);
		((EditText) nickname.findViewById(R.id.nickName_et_nickname)).setText("Bo b");
		// The space is removed as it is typed, so the field already reads Bob and Bob is what gets
		// saved.
		assertEquals("Bob", text(nickname, R.id.nickName_et_nickname));
		nickname.findViewById(R.id.topbar_btn_next).performClick();
		giveBack(account, nickname);
		await("nickname saved", () -> "Bob".equals(alice.nickname));
	}

	@Test
	public void phoneLockGoesOnAndOffBySmsCode() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret1", "Alice", 1000, 1);
		// hub(alice) signs Alice in and opens the hub; the lock tests reuse it to open the
		// settings twice.
		MainActivity hub = hub(alice);
		// the hub loads the member's details, which the account settings read
		await("the member's details", () -> alice.phone.equals(ModelHelper.getString(GlobalModel.ProfileSettings.authMobile)));
		Activity account = open(hub, R.id.settings_btn_account, AccountOptionActivity.class);
		// The bound phone is shown as stored, and the lock starts off.
		assertEquals(alice.phone, text(account, R.id.accountSettings_tv_bindPhone));
		assertEquals(account.getString(R.string.settings_phonkLock_close), text(account, R.id.accountSettings_tv_phoneLock));
		// The same SMS steps switch the lock on here and off again further on; only the result
		// dialog differs.
		lockBySmsCode(open(account, R.id.accountSettings_btn_phoneLock, PhoneLockActivity.class), "Phone lock is on.");
		assertTrue(alice.phoneLock);
		// the screen then asks for the lock status and keeps it
		await("status kept", () -> ModelHelper.getBoolean(GlobalModel.ProfileSettings.phoneLock));

		// with a bound phone and an ID number, the lock row opens the lock screen again
		Activity again = open(hub, R.id.settings_btn_account, AccountOptionActivity.class);
		// Reopened after the lock went on, the row shows the lock as on and still leads to
		// PhoneLockActivity.
		assertEquals(again.getString(R.string.settings_phonkLock_open), text(again, R.id.accountSettings_tv_phoneLock));
		lockBySmsCode(open(again, R.id.accountSettings_btn_phoneLock, PhoneLockActivity.class), "Phone lock is off.");
		assertFalse(alice.phoneLock);
	}

	/**
	 * Requests a code and waits for the sent dialog. It checks that the last SMS ends with the
	 * code the screen filled in, then submits and waits for the dialog named by done.
	 */
	private void lockBySmsCode(Activity lock, String done) throws Exception {
		lock.findViewById(R.id.phoneLock_btn_tryAgain).performClick();
		awaitDialog(lock.getString(R.string.accountSettings_sendHint));
		assertTrue(lastSms().endsWith(" " + text(lock, R.id.phoneLock_et_code)));
		lock.findViewById(R.id.phoneLock_btn_sumbit).performClick();
		awaitDialog(done);
	}

	@Test
	public void withoutAnIdNumberTheLockedRowLeadsToMyDataWhichIsSaved() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret1", "Alice", 1000, 1);
		// An empty ID number with the lock on makes the lock row show a hint and lead to
		// MyDataActivity instead of the lock screen.
		alice.idNumber = "";
		alice.phoneLock = true;
		alice.devices.add("device-1"); // the device signIn uses passed the SMS check
		MainActivity hub = hub(alice);
		// with the lock on and no ID number yet, the lock row leads to my data
		Activity account = open(hub, R.id.settings_btn_account, AccountOptionActivity.class);
		assertEquals(account.getString(R.string.settings_phonkLock_open), text(account, R.id.accountSettings_tv_phoneLock));
		account.findViewById(R.id.accountSettings_btn_phoneLock).performClick();
		assertEquals(account.getString(R.string.accountSettings_closePhoneLockHint), dialogTitle());
		answerDialog(R.id.dialog_btn_single);
		Activity myData = started(account, MyDataActivity.class);
		Activity invoice = open(myData, R.id.myData_btn_invoice, InvoiceActivity.class);
		AddressActivity address = open(invoice, R.id.invoice_btn_paper, AddressActivity.class);
		// The zone list loads first, and the first city's first zone is the default selection.
		await("zones", () -> text(address, R.id.addressInput_tv_zoneId).equals("Taipei City Zhongzheng"));
		address.findViewById(R.id.addressInput_btn_zoneId).performClick();
		// Right wheel item 1 picks the second zone of the current city. Left wheel item 2 picks
		// the last city, whose first zone then shows.
		wheel(address, R.id.wheel_wv_right).setCurrentItem(1);
		assertEquals("Taipei City Da'an", text(address, R.id.addressInput_tv_zoneId));
		wheel(address, R.id.wheel_wv_left).setCurrentItem(2); // the last city
		assertEquals("Hsinchu City East District", text(address, R.id.addressInput_tv_zoneId));
		((EditText) address.findViewById(R.id.addressInput_et_address)).setText("1 Main Road");
		((EditText) address.findViewById(R.id.addressInput_et_name)).setText("Alice Lin");
		address.findViewById(R.id.topbar_btn_next).performClick();
		await("address saved", address::isFinishing);
		assertEquals("1 Main Road", alice.invoiceAddress);
		// The member keeps the zone as an id rather than the shown name, and invoice type 2 after
		// the paper option was chosen.
		assertEquals("Z300", alice.invoiceZoneId);
		assertEquals("Alice Lin", alice.invoiceRecipient);
		assertEquals(2, alice.invoiceType);
		giveBack(invoice, address);
		giveBack(myData, invoice);
		// Back on my data, the invoice row reflects the paper choice.
		assertEquals(myData.getString(R.string.invoice_paper), text(myData, R.id.myData_tv_invoice));

		// no ID number yet: one can be entered, once
		((EditText) myData.findViewById(R.id.myData_et_identity)).setText("B123456789");
		myData.findViewById(R.id.topbar_btn_next).performClick();
		await("ID number saved", () -> "B123456789".equals(alice.idNumber));
		// Once saved, the field shows only the first two characters followed by two stars and is
		// disabled, so the number cannot be entered again.
		await("masked", () -> text(myData, R.id.myData_et_identity).equals("B1**"));
		assertFalse(myData.findViewById(R.id.myData_et_identity).isEnabled());
	}
}
