/*
 * Posts to the AppLogout path as a string request with no listener to report to. A reply or an
 * error only calls notifyListener, and parserAndTellListener logs the error message if one was
 * stored. Without the website facade, only a warning is logged and nothing is sent.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.StringRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.WebsiteServices;

public final class DoLogoutRequest extends NativeRequest {

	private StringRequest request = null;
	private String errorMessage = null;

	public DoLogoutRequest() {
		super(false);
	}

	/**
	 * Cancels only if send built a request.
	 */
	public void terminate() {

		if (null != request) {
			request.cancel();
		}
	}

	public void send() {

		if (null == WebsiteFacade.getInstance()) {
			RemoteLogger.warn("website is not ready yet at DoLogoutRequest.send().");
		} else {
			request = new StringRequest(1, WebsiteFacade.getInstance().getValue(1)
					+ "/MobileApp/AppLogout", responseListener, errorListener);
			WebsiteServices.getCommunicator().sendRequest(request);
		}
	}

	private com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>() {

		@Override
		public void onResponse(String response) {

			// The reply body is ignored; success leaves errorMessage unchanged.
			notifyListener();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			errorMessage = error.getMessage();

			if ((null == errorMessage || errorMessage.isEmpty())
					&& null != error.networkResponse) {
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}

			notifyListener();
		}
	};

	@Override
	protected void parserAndTellListener() {
		// An error with neither a message nor a server reply leaves the text empty, so nothing is
		// logged.
		if (null != errorMessage && errorMessage.length() > 0) {
			RemoteLogger.error("DoLogoutRequest::onErrorResponse\n" + errorMessage);
		}
	}
}
