package com.cydetro.prime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cydetro.prime.FromTheStart;
import com.cydetro.prime.R;
import com.cydetro.prime.ui.activity.ReelGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gameserver.State;

/** Signing in through the sign-in SDK's dialog on PreloadActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends FromTheStart {

	/** A guest lands on the games page, which shows the nickname; a later launch finds the session. */
	@Test
	public void aGuestReachesTheHubAndALaterLaunchFindsTheSession() throws Exception {
		PreloadActivity preload = start();
		clickInSdkDialog("login_guest");
		runForResult(preload, GuestLoginActivity.class);
		Activity main = started(preload, MainActivity.class);
		State.Member guest = standIn.state.members.values().iterator().next();
		assertEquals("Nickname: " + guest.nickname, nickname(main));
		assertEquals("2:" + DEVICE_ID.toUpperCase(), standIn.received("/MobileApp/AppTokenLogin").get(0).params.getString("Token"));

		next(start(LaunchActivity.class, null), MainActivity.class);
	}

	/** An empty account is refused in the dialog; then the member's account leads to the hub. */
	@Test
	public void anAccountReachesTheHubAfterAnEmptyAccountIsRefused() throws Exception {
		standIn.seedMember("alice", "secret", "Alice", 1000, 1);
		PreloadActivity preload = start();
		((EditText) sdkView("password")).setText("secret");
		clickInSdkDialog("login_account");
		assertEquals("Please enter your account and password", ShadowToast.getTextOfLatestToast());
		assertTrue(sdkDialog().isShowing());
		assertEquals(0, standIn.received("/MobileApp/AppTokenLogin").size());

		((EditText) sdkView("account")).setText("alice");
		clickInSdkDialog("login_account");
		runForResult(preload, InitializeActivity.class);
		assertEquals("4:alice:secret", standIn.received("/MobileApp/AppTokenLogin").get(0).params.getString("Token"));
		Activity main = started(preload, MainActivity.class);
		main.findViewById(R.id.main_btn_games).performClick();
		assertEquals("Nickname: Alice", nickname(main));
	}

	/** A member with both login gifts (flags 16 and 32) gets the first-login one (a type-4 gift): the lucky reel instead. */
	@Test
	public void aFirstLoginGiftOpensTheLuckyReel() throws Exception {
		standIn.seedMember("bob", "secret", "Bob", 1000, 1).webLoginEventFlag = 48;
		PreloadActivity preload = start();
		signInWithSdk("bob", "secret");
		runForResult(preload, InitializeActivity.class);
		// the gift of 1000 is the reel's 500 and a fixed bonus of 500
		Intent reel = next(preload, ReelGameActivity.class);
		assertEquals(500, reel.getIntExtra("gift_value", 0));
		assertEquals(500, reel.getIntExtra("gift_bonus", 0));
	}

	private String nickname(Activity main) throws InterruptedException {
		await("the games page", () -> main.findViewById(R.id.menu_tv_nickname) != null);
		return text(main, R.id.menu_tv_nickname);
	}
}
