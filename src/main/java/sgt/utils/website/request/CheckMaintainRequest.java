/*
 * Asks the website whether it is in maintenance by posting to the UserKeepOnline path with no
 * parameters, and reports a boolean to a weakly held listener. Volley callbacks store the response
 * or an error message and call notifyListener. parserAndTellListener reads that state, passing an
 * error on and otherwise letting ResultParser.isMaintain turn the response into the result.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ResultParser;
import sgt.utils.website.internal.WebsiteServices;

public final class CheckMaintainRequest extends NativeRequest {

	private WeakReference<CheckMaintainListener> listenerRef = null;

	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;

	public interface CheckMaintainListener {

		void onResult(boolean result);
		void onError(final String error);
	}

	public CheckMaintainRequest(CheckMaintainListener listener) {
		super(false);

		assert(null != listener) : "CheckMaintainRequest Error construct parameter!!!";
		listenerRef = new WeakReference<CheckMaintainRequest.CheckMaintainListener>(listener);
	}

	/**
	 * Cancels only if send built a request; nothing happens before send or when the facade was
	 * missing.
	 */
	public void terminate() {

		if (null != request) {
			request.cancel();
		}
	}

	public void send() {

		if (null == WebsiteFacade.getInstance()) {
			errorMessage = "website is not ready yet at CheckMaintainRequest.send().";
			notifyListener();
		} else {
			request = new JsonObjectRequest(1, WebsiteFacade.getInstance().getValue(1)
					+ "/MobileApp/UserKeepOnline", responseListener,
					errorListener);
			WebsiteServices.getCommunicator().sendRequest(request);
		}
	}

	private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {

			RemoteLogger.debug("CheckMaintainRequest response :\n" + response.toString());

			// Only the response is stored; errorMessage keeps whatever it held, and
			// parserAndTellListener checks the error first.
			CheckMaintainRequest.this.response = response;

			notifyListener();
		}
	};

	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			errorMessage = error.getMessage();

			// A 503 reply with no Volley message, for example, becomes "Http error code: 503".
			if ((null == errorMessage || errorMessage.isEmpty())
					&& null != error.networkResponse) {
				errorMessage = "Http error code: " +  error.networkResponse.statusCode;
			}
			// Falls back to the error's own string form, so an error with neither a message nor a
			// server reply still yields non-empty text and reaches onError.
			if (null == errorMessage || errorMessage.isEmpty()) {
				errorMessage = error.toString();
			}

			response = null;
			notifyListener();
		}
	};

	@Override
	protected void parserAndTellListener() {

		CheckMaintainListener checkMaintainListener = listenerRef.get();
		if (null == checkMaintainListener) {
			RemoteLogger
					.warn("CheckMaintainRequest::parserAndTellListener listener no longer existed.");
			return;
		} else if (null != errorMessage && errorMessage.length() > 0) {
			checkMaintainListener.onError(errorMessage);
		} else if (null != response) {
			checkMaintainListener.onResult(ResultParser.isMaintain(response));
		}
	}
}
