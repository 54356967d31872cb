/*
 * Opens the rules entry from the settings page and checks that the web page screen shows the
 * member terms title, loads the bundled member_rule.html asset and shows its logo.
 */
package com.cydetro.prime.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.bank.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import gameserver.State;

/** The settings page's rule page opens in the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends SettingsScreens {

	@Test
	public void theMemberRulesOpen() throws Exception {
		State.Member alice = standIn.seedMember("alice", "secret1", "Alice", 1000, 1);
		Activity page = open(hub(alice), R.id.settings_btn_rules, WebViewActivity.class);
		assertEquals("Member terms", text(page, R.id.topbar_tv_title));
		WebView web = (WebView) page.findViewById(R.id.webview_wv_view);
		// Robolectric's shadow records the last URL handed to the WebView, and that URL is checked
		// here, since nothing is rendered.
		assertEquals("file:///android_asset/member_rule.html", Shadows.shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.card_type_iv_logo).getVisibility());
	}
}
