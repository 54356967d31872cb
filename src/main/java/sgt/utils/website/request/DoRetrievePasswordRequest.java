/*
 * Asks the ReSetPassword endpoint to reset a password for an account and mobile number, with an
 * optional country code, and gives the result code and message to a weakly held listener. send
 * picks one of two AccountMobileApi builders depending on whether countryCode is non-empty, then
 * posts the params. The Volley callbacks store the reply or an error string and call
 * notifyListener. parserAndTellListener then reports onError or onResult while the listener is
 * still reachable.
 */
package sgt.utils.website.request;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.AccountMobileApi;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Posts a password reset, with or without a country code, and reports the result code and message.
 */
public class DoRetrievePasswordRequest extends NativeRequest{
	/**
	 * Held weakly; once the listener is collected, parserAndTellListener logs a warning and
	 * returns.
	 */
	private WeakReference<DoRetrievePasswordListener> listenerRef = null;
	
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	private String mobile = null;
	private String countryCode = null;
	private String account = null;
    
	public interface DoRetrievePasswordListener{
		public void onResult(int resultCode, String resultMessage);
		public void onError(String errorMessage);
	}
	
	public DoRetrievePasswordRequest(DoRetrievePasswordListener listener) {
		super(false);
		
		assert listener != null : "DoRetrievePasswordRequest Error construct parameter!!!";

		listenerRef = new WeakReference<DoRetrievePasswordListener>(listener);
	}

	/**
	 * Sets all three values, so passing a null or empty countryCode here makes the next send use
	 * the account-only params.
	 */
	public void setParameter(String account, String mobile, String countryCode) {
		this.account = account;
		this.mobile = mobile;
		this.countryCode = countryCode;
	}
	
	/**
	 * Leaves countryCode as an earlier call set it, so a non-empty code from before still selects
	 * the country-code branch in send.
	 */
	public void setParameter(String account, String mobile) {
		this.account = account;
		this.mobile = mobile;
	}
	
	/**
	 * Cancels only the request made by the latest send, and does nothing before the first one.
	 */
	public void terminate(){
		if ( request != null ){
			request.cancel();
		}
	}
	
	/**
	 * Without the facade, this logs and returns, and the listener hears nothing.
	 */
	public void send() {
		if ( WebsiteFacade.getInstance() == null ){
			RemoteLogger.warn("website is not ready yet at DoRetrievePasswordRequest.send().");
			return;
		}
		
		String url = WebsiteFacade.getInstance().getValue(1)
    		+ "/MobileApp/ReSetPassword";
		
		Map<String, Object> params = new HashMap<String, Object>();
		// With countryCode "886", buildParams gets account, mobile and code. With null or "",
		// buildAccountParams gets account and mobile only.
		if(countryCode != null && countryCode.length() > 0) {
			AccountMobileApi.buildParams(params, account, mobile, countryCode);
		} 
		else {
			AccountMobileApi.buildAccountParams(params, account, mobile);
		}
        
    	// Stored so terminate can reach the request that is in flight.
    	request = new JsonObjectRequest(Method.POST, url, responseListener,
    			errorListener, params,
				null); 
    	WebsiteServices.getCommunicator().sendRequest(request);	
	}

	@Override
	protected void parserAndTellListener() {
		DoRetrievePasswordListener listener = listenerRef.get();
		
		if ( listener == null ){
			RemoteLogger.warn("DoRetrievePasswordRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		// An error text wins over the reply, because errorListener always nulls response when it
		// sets one.
		if ( errorMessage != null && errorMessage.length() > 0 ){
			listener.onError(errorMessage);
			return;
		}
		
		// A null reply and an empty {} object are both reported as empty.
		if ( response == null || response.length() == 0 ){
			listener.onError("DoRetrievePassword reqeust has received an empty response.");
			return;
		} else {
			try {
				AccountMobileApi.AccountMobileResult result = new AccountMobileApi.AccountMobileResult();
				// Fills result in place; a JSONException reports the raw reply text, and response
				// is then nulled.
				AccountMobileApi.parseResponse(response, result);

				listener.onResult(result.resultCode, result.resultMessage);
			} catch (JSONException e) {
				listener.onError("got an exception during parsing json object in response:\n" +
						response.toString());
				
				response = null;
			}
		}
	}

	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("DoRetrievePasswordRequest response :\n" + response);
			DoRetrievePasswordRequest.this.response = response;
			
			notifyListener();
		}
	}; 

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Prefers Volley's message. If it is null or empty and a network response exists, the
			// status is used, e.g. "Http error code: 404".
			errorMessage = error.getMessage();
			if(errorMessage == null || errorMessage.isEmpty()){
				if (error.networkResponse != null)
					errorMessage = "Http error code: " + error.networkResponse.statusCode;
			} 
			
			response = null;

			notifyListener();
		}
	};
}
