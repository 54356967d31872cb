/*
 * Requests an account reset through the ReSetAccount endpoint and passes the server's result code
 * and message to a weakly held listener. setParameter stores the contact and country code, and
 * send builds form params from them and posts. The Volley callbacks record the JSON reply or an
 * error text, then call notifyListener. parserAndTellListener turns those fields into one onResult
 * or onError call.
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
import sgt.utils.website.api.MobileCodeApi;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Posts an account reset with a contact and country code and reports the result code and message.
 */
public class DoRetrieveAccountRequest extends NativeRequest{
	/**
	 * A weak reference, so a listener that has been collected gets nothing and only a warning is
	 * logged.
	 */
	private WeakReference<DoRetrieveAccountListener> listenerRef = null;
	
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	private String contact = null;
	private String countryCode = null;
    
	public interface DoRetrieveAccountListener{
		public void onResult(int resultCode, String resultMessage);
		public void onError(String errorMessage);
	}
	
	public DoRetrieveAccountRequest(DoRetrieveAccountListener listener) {
		super(false);
		
		assert listener != null : "DoRetrieveAccountRequest Error construct parameter!!!";

		listenerRef = new WeakReference<DoRetrieveAccountListener>(listener);
	}
	
	/**
	 * Both values are read only by send, and contact is sent only when countryCode is non-empty.
	 */
	public void setParameter(String contact, String countryCode) {
		this.contact = contact;
		this.countryCode = countryCode;
	}
	
	/**
	 * Does nothing before the first send, because request is still null.
	 */
	public void terminate(){
		if ( request != null ){
			request.cancel();
		}
	}
	
	public void send() {
		if ( WebsiteFacade.getInstance() == null ){
			RemoteLogger.warn("website is not ready yet at DoRetrieveAccountRequest.send().");
			return;
		}
		
		// The prefix comes from the facade value under key 1, so a URL replaced by a register or
		// relogin reply is used here too.
		String url = WebsiteFacade.getInstance().getValue(1)
    		+ "/MobileApp/ReSetAccount";
		
		Map<String, Object> params = new HashMap<String, Object>();
		// Without a non-empty country code params stays empty and the POST still goes out with no
		// form fields.
		if(countryCode != null && countryCode.length() > 0) {
			MobileCodeApi.buildParams(params, contact, countryCode);
		}
        
    	request = new JsonObjectRequest(Method.POST, url, responseListener,
    			errorListener, params,
				null); 
    	WebsiteServices.getCommunicator().sendRequest(request);	
	}

	@Override
	protected void parserAndTellListener() {
		DoRetrieveAccountListener listener = listenerRef.get();
		
		if ( listener == null ){
			RemoteLogger.warn("DoRetrieveAccountRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		// Checked before the response, because errorListener always nulls response; an error text
		// therefore takes priority.
		if ( errorMessage != null && errorMessage.length() > 0 ){
			listener.onError(errorMessage);
			return;
		}
		
		// An object with no keys, {}, counts as empty just like a null reply.
		if ( response == null || response.length() == 0 ){
			listener.onError("DoRetrievePassword reqeust has received an empty response.");
			return;
		} else {
			try {
				MobileCodeApi.MobileCodeResult result = new MobileCodeApi.MobileCodeResult();
				// result is filled in place; any JSONException reports the raw reply text through
				// onError.
				MobileCodeApi.parseResponse(response, result);

				listener.onResult(result.resultCode, result.resultMessage);
			} catch (JSONException e) {
				listener.onError("got an exception during parsing json object in response:\n" +
						response.toString());
				
				// The unparsable reply is dropped from the request after the error is reported.
				response = null;
			}
		}
	}

	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("DoRetrievePasswordRequest response :\n" + response);
			DoRetrieveAccountRequest.this.response = response;
			
			notifyListener();
		}
	}; 

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Without a Volley message, a network response with status 500 becomes "Http error
			// code: 500". With neither, errorMessage stays null or empty and the empty-response
			// branch reports the failure.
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
