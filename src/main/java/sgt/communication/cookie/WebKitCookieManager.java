/*
 * Connects java.net cookie handling to the WebView cookie store. put copies each Set-Cookie and
 * Set-Cookie2 header value into that store under the response URL. get reads the stored string
 * back as a single Cookie request header. Because CookieConfig installs this class as the default
 * handler, plain HTTP requests and WebViews see the same cookies.
 */
package sgt.communication.cookie;

import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebKitCookieManager extends java.net.CookieManager {
	private android.webkit.CookieManager webCookieManager = android.webkit.CookieManager.getInstance();

	public WebKitCookieManager() {
		this( null, null);
	}

	public WebKitCookieManager( CookieStore store, CookiePolicy policy) {
		super( null, policy);
	}

	@Override
	public void put( URI uri, Map<String, List<String>> responseHeaders) {
		if (uri == null || responseHeaders == null)
			return;

		String url = uri.toString();
		for (String headerKey : responseHeaders.keySet()) {
			// Header names are compared without regard to case, and the null key that holds the
			// status line in HttpURLConnection header maps is skipped.
			if (headerKey != null && (headerKey.equalsIgnoreCase( "Set-Cookie2") || headerKey.equalsIgnoreCase( "Set-Cookie"))) {
				List<String> headerValues = responseHeaders.get( headerKey);
				for (String headerValue : headerValues) {
					// The SameSite=Lax text is removed before storing, and the rest is kept as it
					// was. For example, "a=1; SameSite=Lax" is stored as "a=1; ".
					headerValue = headerValue.replace( "SameSite=Lax", "");
					webCookieManager.setCookie( url, headerValue);
				}
			}
		}
	}

	@Override
	public Map<String, List<String>> get( URI uri, Map<String, List<String>> requestHeaders) {
		if( uri == null || requestHeaders == null)
			throw new IllegalArgumentException( "Argument is null");

		String url = uri.toString();
		Map<String, List<String>> cookieMap = new HashMap<String, List<String>>();
		String strCookie = webCookieManager.getCookie( url);

		// When no cookie is stored for the URL, the map stays empty and no Cookie header is added.
		if (strCookie != null){
			cookieMap.put( "Cookie", Arrays.asList( strCookie));
		}
		return cookieMap;
	}

	@Override
	public CookieStore getCookieStore() {
		// No CookieStore is available because cookies are kept in the WebView store and not in
		// java.net.
		throw new UnsupportedOperationException();
	}
}
