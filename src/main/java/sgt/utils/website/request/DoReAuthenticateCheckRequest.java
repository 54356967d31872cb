/*
 * Sends an authentication code as a POST to the ReCheckAuthenticationCode endpoint and passes the
 * outcome to a listener supplied by the caller. The caller constructs the request with a listener,
 * calls setParameter, then calls send. The Volley callbacks store either the JSON reply or an
 * error text in fields and then call notifyListener. parserAndTellListener, an override from
 * NativeRequest, reads those fields and makes one onError or onResult call.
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
import sgt.utils.website.api.ReAuthenticateCheckApi;
import sgt.utils.website.internal.WebsiteServices;

public class DoReAuthenticateCheckRequest extends NativeRequest{
	/**
	 * Held weakly so this request does not keep the listener alive; if the listener has been
	 * collected, the result is dropped with only a warning.
	 */
	private WeakReference<DoReAuthenticateCheckListener> listenerRef = null;
	
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	private String authCode = null;
    
	public interface DoReAuthenticateCheckListener{
		public void onResult(int resultCode, String resultMessage);
		public void onError(String errorMessage);
	}
	
	public DoReAuthenticateCheckRequest(DoReAuthenticateCheckListener listener) {
		super(false);
		
		assert listener != null : "DoReAuthenticateCheckRequest Error construct parameter!!!";

		listenerRef = new WeakReference<DoReAuthenticateCheckListener>(listener);
	}

	/**
	 * Only stores the code, and send reads it later, so this must be called before send.
	 */
	public void setParameter(String authCode) {
		this.authCode = authCode;
	}
	
	/**
	 * Cancels only the request made by the latest send; before any send, request is null and this
	 * does nothing.
	 */
	public void terminate(){
		if ( request != null ){
			request.cancel();
		}
	}
	
	/**
	 * When the facade singleton is absent, this only logs a warning, so no callback ever reaches
	 * the listener.
	 */
	public void send() {
		if ( WebsiteFacade.getInstance() == null ){
			RemoteLogger.warn("website is not ready yet at DoRetrievePasswordRequest.send().");
			return;
		}
		
		// The URL is the facade value under key 1 with the endpoint path appended; register and
		// relogin replies can rewrite that key, so later requests use the new prefix.
		String url = WebsiteFacade.getInstance().getValue(1)
    		+ "/MobileApp/ReCheckAuthenticationCode";
		
		Map<String, Object> params = new HashMap<String, Object>();
		ReAuthenticateCheckApi.buildParams(params, authCode);
        
    	// Kept in a field so terminate can cancel it.
    	request = new JsonObjectRequest(Method.POST, url, responseListener,
    			errorListener, params,
				null); 
    	WebsiteServices.getCommunicator().sendRequest(request);	
	}

	@Override
	protected void parserAndTellListener() {
		DoReAuthenticateCheckListener listener = listenerRef.get();
		
		if ( listener == null ){
			RemoteLogger.warn("DoReAuthenticateCheckRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		// An error text wins because errorListener sets errorMessage and nulls response together.
		if ( errorMessage != null && errorMessage.length() > 0 ){
			listener.onError(errorMessage);
			return;
		}
		
		// Covers both a missing reply and a JSON object with no keys, such as {}.
		if ( response == null || response.length() == 0 ){
			listener.onError("DoReAuthenticateCheck reqeust has received an empty response.");
			return;
		} else {
			try {
				ReAuthenticateCheckApi.VerifyCodeCheckResult result = new ReAuthenticateCheckApi.VerifyCodeCheckResult();
				// parseResponse fills result in place; a JSONException from it sends the raw reply
				// text to onError instead.
				ReAuthenticateCheckApi.parseResponse(response, result);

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
			RemoteLogger.debug("DoReAuthenticateCheckRequest response :\n" + response);
			DoReAuthenticateCheckRequest.this.response = response;
			
			notifyListener();
		}
	}; 

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Volley's message is preferred. If it is null or empty and an HTTP response exists,
			// the status is used, so a 503 gives "Http error code: 503". With neither, the
			// listener is told the response was empty.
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
