/*
 * Prepares cookie handling at startup by enabling and emptying the WebView cookie store, then
 * installing it as the process-wide java.net handler, so HTTP connections and WebViews share one
 * store.
 */
package sgt.communication.cookie;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.CookieHandler;
import java.net.CookiePolicy;

public class CookieConfig {

	public static void initCookies(Context context) {
		// CookieSyncManager.createInstance has to run before syncCookies, because getInstance
		// fails when no instance exists.
		CookieSyncManager.createInstance( context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie( true);
		cookieManager.removeAllCookie();

		// Create cookie manager for HTTP requests.
		CookieHandler.setDefault( new WebKitCookieManager( null, CookiePolicy.ACCEPT_ALL));
	}
	
	public static void syncCookies() {
		CookieSyncManager.getInstance().sync();
	}
}
