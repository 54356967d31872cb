/*
 * Checks an authentication code with the website. The caller fills the fields through one of the
 * setParameter overloads, optionally sets the reset flag, and calls send. send uses that flag to
 * pick one of two endpoints and the matching RegisterApi parameter builder. Callbacks store the
 * JSON response or an error message and call notifyListener. parserAndTellListener reads them and
 * reports either an error or the parsed result code and message to a weakly held listener.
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
import sgt.utils.website.api.RegisterApi;
import sgt.utils.website.internal.WebsiteServices;

public class DoAuthenticateCheckRequest extends NativeRequest {

	/**
	 * Weak, so the request does not keep the listener alive; a collected listener drops the result
	 * with a warning.
	 */
	private WeakReference<DoAuthenticateCheckListener> listenerRef = null;

	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;

	/**
	 * These fields feed send; each overload sets only its own arguments, so values from an earlier
	 * call stay, for example calling the three-argument form after the five-argument one keeps the
	 * old deviceToken and fbAccountId.
	 */
	private String authCode = null;
	private String account = null;
	private int authType = 0;
	private String fbAccountId = null;
	private String deviceToken = null;
	private boolean resetFb = false;

	public interface DoAuthenticateCheckListener {

		void onResult(int resultCode, String resultMsg);
		void onError(String error);
	}

	public DoAuthenticateCheckRequest(DoAuthenticateCheckListener listener) {
		super(false);

		assert(null != listener) : "DoAuthenticateCheckRequest Error construct parameter!!!";
		listenerRef = new WeakReference<DoAuthenticateCheckRequest.DoAuthenticateCheckListener>(listener);
	}

	public void setParameter(final String authCode, final String account, final int authType) {
		this.authCode = authCode;
		this.account = account;
		this.authType = authType;
	}

	public void setParameter(final String authCode, final String account, final int authType,
				final String deviceToken) {
		this.authCode = authCode;
		this.account = account;
		this.authType = authType;
		this.deviceToken = deviceToken;
	}

	public void setParameter(final String authCode, final String account, final int authType,
				final String deviceToken, final String fbAccountId) {
		this.authCode = authCode;
		this.account = account;
		this.authType = authType;
		this.deviceToken = deviceToken;
		this.fbAccountId = fbAccountId;
	}

	/**
	 * When true, send uses the Facebook reset path and includes fbAccountId; when false,
	 * fbAccountId is not sent at all.
	 */
	public void setmIsResetFb(final boolean toggle) {
		this.resetFb  = toggle;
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

		// Without the facade a warning is logged, an error is set, and the listener is told of it.
		if (null == WebsiteFacade.getInstance()) {
			RemoteLogger.warn("website is not ready yet at DoRetrievePasswordRequest.send().");
			errorMessage = "website is not ready yet.";
			// Clearing the response leaves only this error for parserAndTellListener to report.
			response = null;
			notifyListener();
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The flag picks the parameter builder and the endpoint together, so the two always
			// match.
			if (resetFb) {
				RegisterApi.buildParamsWithFb(params, authCode, account, authType, deviceToken, fbAccountId);
				request = new JsonObjectRequest(1,
						WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CheckAuthenticationCodeAndResetFBAccount",
						responseListener,
						errorListener, params, null);
			} else {
				RegisterApi.buildParams(params, authCode, account, authType, deviceToken);
				request = new JsonObjectRequest(1,
						WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CheckAuthenticationCode",
						responseListener,
						errorListener, params, null);
			}
			WebsiteServices.getCommunicator().sendRequest(request);
		}
	}

	private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {

			RemoteLogger.debug("DoAuthenticateCheckRequest response :\n" + response);

			DoAuthenticateCheckRequest.this.response = response;

			notifyListener();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			errorMessage = error.getMessage();

			// A reply with status 401 and no Volley message, for example, becomes "Http error
			// code: 401". With no message and no reply, the listener gets the empty-response
			// error.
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

		DoAuthenticateCheckListener doAuthenticateCheckListener = listenerRef.get();
		if (null == doAuthenticateCheckListener) {
			RemoteLogger
					.warn("DoAuthenticateCheckRequest::parserAndTellListener listener no longer existed.");
			return;
		} else if (null != errorMessage && errorMessage.length() > 0) {
			doAuthenticateCheckListener.onError(errorMessage);
		} else if (null == response || response.length() == 0) {
			doAuthenticateCheckListener.onError("DoAuthenticateCheck reqeust has received an empty response.");
		} else {
			try {
				RegisterApi.RegisterResult result = new RegisterApi.RegisterResult();
				RegisterApi.parseResponse(response, result);
				doAuthenticateCheckListener.onResult(result.resultCode, result.resultMessage);
			} catch (JSONException e) {
				// On a parse failure the whole response text goes into the error, and the stored
				// response is then cleared.
				doAuthenticateCheckListener
						.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}
}
