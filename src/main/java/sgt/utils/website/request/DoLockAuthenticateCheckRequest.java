/*
 * Checks a lock authentication code with the website. The caller sets the code, and send builds
 * the parameters with VerifyCodeApi and posts them to the CheckLockAuthenticationCode path. The
 * Volley callbacks store the response or an error message and call notifyListener.
 * parserAndTellListener reads that state and passes an error or the parsed result code and message
 * to a weakly held listener.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.VerifyCodeApi;
import sgt.utils.website.internal.WebsiteServices;

public class DoLockAuthenticateCheckRequest extends NativeRequest {

	/**
	 * Weak, so a collected listener means the outcome is dropped with a warning.
	 */
	private WeakReference<DoLockAuthenticateCheckListener> listenerRef = null;

	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;

	private String authCode = null;

	public interface DoLockAuthenticateCheckListener {

		void onResult(int resultCode, String resultMessage);
		void onError(String error);
	}

	public DoLockAuthenticateCheckRequest(DoLockAuthenticateCheckListener listener) {
		super(false);

		assert(null != listener) : "DoLockAuthenticateCheckRequest Error construct parameter!!!";
		listenerRef = new WeakReference<DoLockAuthenticateCheckRequest.DoLockAuthenticateCheckListener>(listener);
	}

	/**
	 * Read by send, so it must be called first; unset, the code stays null.
	 */
	public void setParameter(final String authCode) {
		this.authCode = authCode;
	}


	/**
	 * Cancels only if send built a request; when the facade was missing none exists.
	 */
	public void terminate() {

		if (null != request) {
			request.cancel();
		}
	}

	public void send() {

		// Only a warning is logged when the facade is absent; no request is built and
		// notifyListener is not called, so the listener gets no callback.
		if (null == WebsiteFacade.getInstance()) {
			RemoteLogger.warn("website is not ready yet at DoLockAuthenticateCheckRequest.send().");
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			VerifyCodeApi.buildParams(params, authCode);
			request = new JsonObjectRequest(1,
					WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CheckLockAuthenticationCode",
					responseListener,
					errorListener, params, null);
			WebsiteServices.getCommunicator().sendRequest(request);
		}
	}

	private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {

			RemoteLogger.debug("DoLockAuthenticateCheckRequest response :\n" + response);

			DoLockAuthenticateCheckRequest.this.response = response;

			notifyListener();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			errorMessage = error.getMessage();

			// A reply with status 500 and no Volley message, for example, becomes "Http error
			// code: 500"; with neither, the empty-response error is reported.
			if ((null == errorMessage || errorMessage.isEmpty())
					&& null != error.networkResponse) {
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}

			response = null;
			notifyListener();
		}
	};

	@Override
	protected void parserAndTellListener() {

		DoLockAuthenticateCheckListener doLockAuthenticateCheckListener = listenerRef.get();
		if (null == doLockAuthenticateCheckListener) {
			RemoteLogger
					.warn("DoLockAuthenticateCheckRequest::parserAndTellListener listener no longer existed.");
			return;
		} else if (null != errorMessage && errorMessage.length() > 0) {
			doLockAuthenticateCheckListener.onError(errorMessage);
		} else if (null == response || response.length() == 0) {
			doLockAuthenticateCheckListener.onError("DoLockAuthenticateCheckRequest reqeust has received an empty response.");
		} else {
			try {
				VerifyCodeApi.VerifyCodeResult result = new VerifyCodeApi.VerifyCodeResult();
				VerifyCodeApi.parseResponse(response, result);
				doLockAuthenticateCheckListener.onResult(result.resultCode, result.resultMessage);
			} catch (JSONException e) {
				// The error text carries the whole response, and the stored response is then
				// cleared.
				doLockAuthenticateCheckListener
						.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}
}
