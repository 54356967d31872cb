package com.cydetro.prime.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.AgainstTheStandIn;
import gameserver.State;

/** The hub opens on the news page, and the member's notices show one by one once the page is in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AgainstTheStandIn {

	/** Alice, with two notices, opens the hub; returns its news page once it has finished loading. */
	private WebView theNewsPageOfAMemberWithTwoNotices() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		alice.notices.add("Bob sends you 100 points (transfer No.7).");
		alice.notices.add("Welcome back!");
		signIn(alice);
		WebView[] page = new WebView[1];
		// the stand-in holds its answers (the notices) until the page is in
		synchronized (standIn.state) {
			MainActivity hub = start(MainActivity.class, null);
			await("the news page", () -> (page[0] = hub.findViewById(R.id.new_wv_view)) != null);
			shadowOf(page[0]).getWebViewClient().onPageFinished(page[0], shadowOf(page[0]).getLastLoadedUrl());
		}
		return page[0];
	}

	@Test
	public void theNewsPageLoadsThenTheNoticesShowOneByOne() throws Exception {
		String url = shadowOf(theNewsPageOfAMemberWithTwoNotices()).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/News/AppNews?NewsPlatformFlag=8"));
		// what the page's address serves: the news
		HttpURLConnection news = (HttpURLConnection) new URL(url).openConnection();
		assertTrue(new String(news.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Welcome to the lobby."));
		awaitDialog("Bob sends you 100 points (transfer No.7).").findViewById(R.id.dialog_btn_single).performClick();
		Dialog second = awaitDialog("Welcome back!");
		second.findViewById(R.id.dialog_btn_single).performClick();
		assertFalse(second.isShowing());
		assertEquals(1, standIn.received("/MobileApp/MemberNotice").size());
	}

	/** The page finishing again (a link followed in it) while a notice is open skips no notice. */
	@Test
	public void aPageFinishedAgainWhileANoticeIsOpenSkipsNoNotice() throws Exception {
		WebView page = theNewsPageOfAMemberWithTwoNotices();
		Dialog first = awaitDialog("Bob sends you 100 points (transfer No.7).");
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		first.findViewById(R.id.dialog_btn_single).performClick();
		awaitDialog("Welcome back!");
	}
}
