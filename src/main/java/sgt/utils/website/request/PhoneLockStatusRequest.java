/*
 * Requests the phone-lock status with no parameters and reports a result code, message and boolean
 * status parsed by StatusApi. send builds and queues the request once the facade exists. The
 * Volley listeners store the reply or an error text and call notifyListener. parserAndTellListener
 * maps that state onto exactly one callback of a weakly held listener.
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
import sgt.utils.website.api.StatusApi;
import sgt.utils.website.internal.WebsiteServices;

public class PhoneLockStatusRequest extends NativeRequest {
	
	public interface PhoneLockStatusListener {
		void onError(String errorMsg);
		void onStatus(int resultCode, String resultMsg, boolean lockStatus);
	}
	
	public PhoneLockStatusRequest(PhoneLockStatusListener listener) {
		super(false);
		// Only active when assertions are enabled; otherwise a null listener leads to logged,
		// dropped results.
		assert(listener != null):"PhoneLockStatusRequest Error construct parameter!!!";
		// Kept weakly so an outstanding request does not prevent the listener from being
		// collected.
		this.listener = new WeakReference<PhoneLockStatusListener>(listener);
	}
	
	/**
	 * Cancels the request from the last send; before any send nothing happens.
	 */
	public void terminate() {
		if(volleyRequest != null) {
			volleyRequest.cancel();
		}
	}

	public void send() {
		if(WebsiteFacade.getInstance() == null)
		{
			RemoteLogger.warn("website is not ready yet at PhoneLockStatusRequest.send().");
			return;
		}		
		
		// No parameter map is passed; the request consists of the URL alone.
		volleyRequest = new JsonObjectRequest(1, 
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/PhoneLockStatus",
				responseListener, errorListener, null, null);
		
		WebsiteServices.getCommunicator().sendRequest(volleyRequest);
	}

	@Override
	protected void parserAndTellListener() {
		PhoneLockStatusListener listenerRef = listener.get();
		if(listenerRef == null)
		{
			RemoteLogger.warn("PhoneLockStatusRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// An error text takes priority over any reply.
		if(errorMessage != null && errorMessage.length()>0) {
			listenerRef.onError(errorMessage);
		}
		else if(response == null || response.length() == 0) {
			listenerRef.onError("PhoneLockStatusRequest reqeust has received an empty response.");
		}
		else {
			try {
				StatusApi.StatusResult result = new StatusApi.StatusResult();
				StatusApi.parseStatus(response, result);
				listenerRef.onStatus(result.resultCode, result.resultMessage, result.status);
			} catch (JSONException e) {
				// The whole reply text is included to show what failed to parse; response is then
				// nulled.
				listenerRef.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}
	
	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("PhoneLockStatusRequest response :\n" + response);
			
			PhoneLockStatusRequest.this.response = response;
			// Cleared so a previous failure cannot outrank this reply.
			errorMessage = null;
			notifyListener();
		}
	};
	
	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();
			// With no message, the HTTP status stands in, e.g. "Http error code: 401"; with no
			// network response either, the empty-reply error is reported later.
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
			response = null;
			notifyListener();
		}
	};
	
	private WeakReference<PhoneLockStatusListener> listener = null;
	private JsonObjectRequest volleyRequest = null;
	
	private JSONObject response = null;
	private String errorMessage = null;
}
