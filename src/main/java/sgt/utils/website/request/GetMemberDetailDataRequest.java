/*
 * Sends one request to the member-detail endpoint and hands the outcome to a weakly held listener.
 * The Volley response and error listeners store either the reply or an error text in the response
 * and errorMessage fields, then call notifyListener. parserAndTellListener reads those fields to
 * choose between onError and onDetailData, and it parses a reply with ProfileApi.parseProfile.
 */
package sgt.utils.website.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ProfileApi;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Asks /MobileApp/PrimeAppGetMemberDetailData for the member's details (the read side of
 * EditMemberDetailDataRequest), with no body parameters, and reports them as ProfileApi reads them.
 */
public class GetMemberDetailDataRequest extends NativeRequest {

	public interface GetMemberDetailDataListener {
		void onError(String errorMsg);
		void onDetailData(ProfileApi.ProfileInfo info);
	}

	/**
	 * Weak reference: a listener collected before the reply gets no call.
	 */
	public GetMemberDetailDataRequest(GetMemberDetailDataListener listener) {
		super(false);
		this.listener = new WeakReference<GetMemberDetailDataListener>(listener);
	}

	public void send() {
		// Without the facade nothing is sent, so the listener never gets a callback.
		if (WebsiteFacade.getInstance() == null) {
			RemoteLogger.warn("website is not ready yet at GetMemberDetailDataRequest.send().");
			return;
		}

		// The URL is WebsiteFacade value 1 with the path appended directly, with no separator
		// added.
		volleyRequest = new JsonObjectRequest(1,
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/PrimeAppGetMemberDetailData",
				responseListener, errorListener, null, null);

		WebsiteServices.getCommunicator().sendRequest(volleyRequest);
	}

	@Override
	protected void parserAndTellListener() {
		GetMemberDetailDataListener listenerRef = listener.get();
		if (listenerRef == null) {
			RemoteLogger.warn("GetMemberDetailDataRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// An error text wins over any stored reply, and an empty JSON object counts as no reply.
		if (errorMessage != null && errorMessage.length() > 0) {
			listenerRef.onError(errorMessage);
		} else if (response == null || response.length() == 0) {
			listenerRef.onError("GetMemberDetailDataRequest has received an empty response.");
		} else {
			try {
				ProfileApi.ProfileInfo info = new ProfileApi.ProfileInfo();
				ProfileApi.parseProfile(response, info);
				listenerRef.onDetailData(info);
			} catch (JSONException e) {
				// Clearing response means a repeat call reports the empty-response error rather
				// than the parse error again.
				listenerRef.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}

	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("GetMemberDetailDataRequest response :\n" + response);
			// The reply is stored before notifying, since parserAndTellListener reads this field.
			GetMemberDetailDataRequest.this.response = response;
			notifyListener();
		}
	};

	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// When Volley gives no message, the HTTP status stands in, so 404 gives "Http error
			// code: 404". With neither, the empty-response error is reported.
			errorMessage = error.getMessage();
			if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
			response = null;
			notifyListener();
		}
	};

	private WeakReference<GetMemberDetailDataListener> listener = null;
	private JsonObjectRequest volleyRequest = null;

	private JSONObject response = null;
	private String errorMessage = null;
}
