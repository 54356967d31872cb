/*
 * Logs in to the website, or logs out and in again, and reports the parsed login result to a
 * weakly held listener. send picks the parameters by whether a token was set and picks the
 * endpoint by the logout flag. The callbacks store the response or an error and call
 * notifyListener. parserAndTellListener parses the response; on a successful result it may store a
 * new https address in the facade, and it syncs the facade before calling onResult.
 */
package sgt.utils.website.request;

import android.os.RemoteException;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.AppLoginApi;
import sgt.utils.website.internal.WebsiteServices;

public final class DoLoginRequest2 extends NativeRequest {

	private WeakReference<DoLoginListener> listenerRef = null;

	private String userName = null;
	private String password = null;
	/**
	 * Non-null selects the token login parameters in send; otherwise the user name, password and
	 * login type are sent.
	 */
	private String token = null;
	private int loginType = 0;
	private String deviceId = null;

	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;

	/**
	 * When true, send posts to AppLogoutWithLogin instead of AppLogin with the same parameters.
	 */
	private boolean logout = false;

	public interface DoLoginListener {

		void onResult(AppLoginApi.LoginResult result);
		void onError(String error);
	}

	public DoLoginRequest2(DoLoginListener listener) {
		super(false);

		assert(null != listener) : "DoLoginRequest Error construct parameter!!!";
		listenerRef = new WeakReference<DoLoginRequest2.DoLoginListener>(listener);
	}

	public void setParameter(final String userName,
							 final String password, final int loginType,
							 final String deviceId) {

		this.userName = userName;
		this.password = password;
		this.loginType = loginType;
		this.deviceId = deviceId;
	}

	/**
	 * The other overload does not clear the token, so once it is set here, send keeps using the
	 * token parameters.
	 */
	public void setParameter(final String token, final String deviceId) {
		this.token = token;
		this.deviceId = deviceId;
	}

	public void doLogout(boolean isLogout) {
		this.logout  = isLogout;
	}

	public void terminate() {

		if (null != request) {
			request.cancel();
		}
	}

	public void send() {
		// Only a warning is logged when the facade is missing; no request is built and the
		// listener gets no callback.
		if (null == WebsiteFacade.getInstance()) {
			RemoteLogger.warn("website is not ready yet at DoLoginRequest.send().");
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (token == null) {
				AppLoginApi.buildParams(params, userName, password, loginType, deviceId);
			} else {
				AppLoginApi.buildCodeParams(params, token, deviceId);
			}

			if (logout) {
				request = new JsonObjectRequest(1,
						WebsiteFacade.getInstance().getValue(1) + "/MobileApp/AppLogoutWithLogin",
						responseListener,
						errorListener, params, null);
			} else {
				request = new JsonObjectRequest(1,
						WebsiteFacade.getInstance().getValue(1) + "/MobileApp/AppLogin",
						responseListener,
						errorListener, params, null);
			}

			WebsiteServices.getCommunicator().sendRequest(request);
		}
	}

	private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {

			RemoteLogger.debug("DoLoginRequest response : \n" + response);

			DoLoginRequest2.this.response = response;

			notifyListener();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			errorMessage = error.getMessage();

			// A reply with status 403 and no Volley message, for example, becomes "Http error
			// code: 403".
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

		DoLoginListener doLoginListener = listenerRef.get();
		if (null == doLoginListener) {
			RemoteLogger
					.warn("DoLoginRequest::parserAndTellListener listener no longer existed.");
			return;
		} else if (null != errorMessage && errorMessage.length() > 0) {
			doLoginListener.onError(errorMessage);
		} else if (null == response || response.length() == 0) {
			doLoginListener
					.onError("DoLoginRequest has received an empty response.");
		} else {
			try {
				AppLoginApi.LoginResult result = new AppLoginApi.LoginResult();
				AppLoginApi.parseResponse(response, result);
				// A result of 1 whose dataInfoUrl contains "https" anywhere is stored under key 1,
				// the key from which send reads its base address.
				if (result.result == 1) {
					try {
						// Store the https address returned on a successful login.
						WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
						if (!result.dataInfoUrl.isEmpty() && result.dataInfoUrl.contains("https")) {
							websiteFacade.setValue(1, result.dataInfoUrl);
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				// Runs for every parsed response, whatever the result code.
				WebsiteFacade.getInstance().sync();
				doLoginListener.onResult(result);
			} catch (JSONException e) {
				// Only the exception message is passed on, not the response text.
				doLoginListener
						.onError("got an exception during parsing register result from a json string -\n"
								+ e.getMessage());
			}
		}
	}
}
