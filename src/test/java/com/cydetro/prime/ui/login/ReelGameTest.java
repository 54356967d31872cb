package com.cydetro.prime.ui.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.activity.ReelGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import gameserver.State;

/** A member's first login brings the lucky reel, which shows the gift and hands on to the hub. */
@RunWith(RobolectricTestRunner.class)
public class ReelGameTest extends SignInScreens {

	@Test
	public void theFirstLoginSpinsTheLuckyReelThenOpensTheHub() throws Exception {
		// the reel's arrows pulse without end: frames must wait for the looper's clock
		ShadowChoreographer.setPaused(true);
		State.Member alice = standIn.seedMember("alice1", "secret1", "Alice", 500, 1);
		alice.webLoginEventFlag = 16;
		LoginActivity login = loginScreen("alice1", "secret1");
		click(login, R.id.login_btn_submit);

		Intent toReel = afterInitialize(login, ReelGameActivity.class);
		assertEquals(1500, alice.points, 0);
		ReelGameActivity reel = start(ReelGameActivity.class, toReel);
		click(reel, R.id.reelGame_iv_start);
		await("the reel to stop and count the bonus", () -> reel.findViewById(R.id.reelGame_iv_submit).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, reel.findViewById(R.id.reelGame_rl_winLayout).getVisibility());
		click(reel, R.id.reelGame_iv_submit);
		next(reel, MainActivity.class);
	}
}
