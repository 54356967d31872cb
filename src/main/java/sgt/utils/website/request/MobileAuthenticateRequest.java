/*
 * Sends a send-code request built from stored phone and account details and reports the parsed
 * outcome through a weakly held callback. setParameter fills the fields that send reads when it
 * builds the parameter map, and send hands a JsonObjectRequest to the shared communicator. Each
 * Volley listener stores either the JSON reply or an error text in shared fields, clears the
 * other, and calls notifyListener. parserAndTellListener reads those two fields to choose one
 * callback. terminate cancels the most recent request.
 */
package sgt.utils.website.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.SendCodeApi;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Posts a phone number to /MobileApp/MobileAuthenticate and hands the parsed send-code result
 * to a weakly held listener.
 */
public final class MobileAuthenticateRequest extends NativeRequest {

	/**
	 * parserAndTellListener ends in exactly one of these calls, unless the listener has already
	 * been collected.
	 */
	public interface MobileAuthenticateListener {
		void onError(String errorMsg);
		void onAuthenticated(int resultCode, String resultMsg, String verifyCode);
	}
	
	public MobileAuthenticateRequest(MobileAuthenticateListener listener) {
		super(false);
		// The assert runs only with assertions enabled; otherwise a null listener is wrapped as
		// is, get() returns null, and every result is logged and dropped.
		assert(listener != null):"MobileAuthenticateRequest Error construct parameter!!!";
		// Held weakly so that a pending request does not keep the listener reachable.
		this.listener = new WeakReference<MobileAuthenticateListener>(listener);
	}
	
	/**
	 * Call before send(), which uses whatever was last set: null strings and sourceId 0 if this
	 * was never called.
	 */
	public void setParameter(String countryCode, String phoneNumber, String account, int sourceId, String uuid) {
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
		this.account = account;
		this.sourceId = sourceId;
		this.uuid = uuid;
	}

	/**
	 * Cancels only the request created by the last send; before any send the call does nothing.
	 */
	public void terminate() {
		if(volleyRequest != null) {
			volleyRequest.cancel();
		}
	}

	public void send() {
		// Without the facade no URL can be built, so the call only logs and returns, and the
		// listener hears nothing.
		if(WebsiteFacade.getInstance() == null)
		{
			RemoteLogger.warn("website is not ready yet at MobileAuthenticateRequest.send().");
			return;
		}		
		HashMap<String, Object> param = new HashMap<String, Object>();
		SendCodeApi.putSendCodeParams(param, countryCode, phoneNumber, account, sourceId, uuid);
		
		// Each send replaces volleyRequest, so terminate reaches only the latest request.
		volleyRequest = new JsonObjectRequest(1, 
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/MobileAuthenticate",
				responseListener, errorListener, param, null);
		
		WebsiteServices.getCommunicator().sendRequest(volleyRequest);
	}


	@Override
	protected void parserAndTellListener() {
		MobileAuthenticateListener listenerRef = listener.get();
		if(listenerRef == null)
		{
			RemoteLogger.warn("MobileAuthenticateRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// An error text takes precedence. The error listener also nulls response, so the two
		// states do not mix after one callback.
		if(errorMessage != null && errorMessage.length()>0) {
			listenerRef.onError(errorMessage);
		}
		else if(response == null || response.length() == 0) {
			listenerRef.onError("DoRegisterReqeust has received an empty response.");
		}
		else {
			try {
				SendCodeApi.SendCodeResult result = new SendCodeApi.SendCodeResult();
				SendCodeApi.parseSendCode(response, result);
				listenerRef.onAuthenticated(result.resultCode, result.resultMessage, result.verifyCode);
			} catch (JSONException e) {
				// A parse failure still ends in exactly one callback, with the exception message
				// appended.
				listenerRef.onError("got an exception during parsing register result from a json string -\n" + e.getMessage());
			}
		}
	}
	
	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("MobileAuthenticateRequest response : \n" + response);
			
			// Qualified with the outer class because the parameter shadows the field of the same
			// name.
			MobileAuthenticateRequest.this.response = response;
			// Clearing errorMessage keeps an earlier error from outranking this reply in
			// parserAndTellListener.
			errorMessage = null;
			notifyListener();
		}
	};
	
	private ErrorListener errorListener = new ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// Example: a VolleyError with no message but a 404 network response yields "Http error
			// code: 404". With neither a message nor a network response, errorMessage stays null
			// or empty, so parserAndTellListener falls through to the empty-response error.
			errorMessage = error.getMessage();
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
			response = null;
			notifyListener();
		}
	};

	private WeakReference<MobileAuthenticateListener> listener = null;
	private JsonObjectRequest volleyRequest = null;
	
	private JSONObject response = null;
	private String errorMessage = null;
	
	private String countryCode = null;
	private String phoneNumber = null;
	private String account = null;
	private int sourceId = 0;
	private String uuid = null;	
}
