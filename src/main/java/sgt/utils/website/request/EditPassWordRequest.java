/*
 * Changes the current user's password by posting the old and new passwords to the EditPassWord
 * endpoint, then reports the result code and message to a weakly held listener. setParameter
 * stores both passwords, and send builds params with PasswordChangeApi and queues the POST. The
 * Volley callbacks save the JSON reply or an error text, then call notifyListener.
 * parserAndTellListener makes one onError or onResult call from those fields.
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
import sgt.utils.website.api.PasswordChangeApi;
import sgt.utils.website.internal.WebsiteServices;

public class EditPassWordRequest extends NativeRequest{
	/**
	 * A weak reference, so a collected listener receives nothing and only a warning is logged.
	 */
	private WeakReference<EditPassWordListener> listenerRef = null;
	
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	
	//request param
	private String oldPassword = null;
	private String newPassword = null;
	
	
    public interface EditPassWordListener{
    	public void onResult(int resultCode, String resultMessage);
		public void onError(String errorMessage);
    }
    public EditPassWordRequest(EditPassWordListener listener) {
    	super(false);
    	
    	assert listener != null : "EditPassWordRequest Error construct parameter!!!";
		listenerRef = new WeakReference<EditPassWordListener>(listener);
    }

    /**
     * Both values are used only by the next send, so this must be called first.
     */
    public void setParameter(String oldPassword, String newPassword) {
    	this.oldPassword = oldPassword;
    	this.newPassword = newPassword;
    }
    
	/**
	 * Does nothing until send has created a request.
	 */
	public void terminate(){
		if ( request != null ){
			request.cancel();
		}
	}

	/**
	 * If the facade is missing, this logs a warning and returns without a callback.
	 */
	public void send() {
		if ( WebsiteFacade.getInstance() == null ){
			RemoteLogger.warn("website is not ready yet at EditPassWordRequest.send().");
			return;
		}
		
		String url = WebsiteFacade.getInstance().getValue(1)
			+ "/MobileApp/EditPassWord";
		Map<String, Object> params = new HashMap<String, Object>(); 
		// A new map per send, filled from the two stored passwords.
		PasswordChangeApi.buildParams(params, oldPassword, newPassword);
		request = new JsonObjectRequest(Method.POST, url, responseListener,
    			errorListener, params, null); 
    	WebsiteServices.getCommunicator().sendRequest(request);
	}

	@Override
	protected void parserAndTellListener() {
		EditPassWordListener listener = listenerRef.get();
		
		if ( listener == null ){
			RemoteLogger.warn("EditPassWordRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		// An error text takes priority, because errorListener nulls response whenever it sets
		// errorMessage.
		if ( errorMessage != null && errorMessage.length() > 0 ){
			listener.onError(errorMessage);
			return;
		}
		
		// A null reply and an empty {} object are both reported as empty.
		if ( response == null || response.length() == 0 ){
			listener.onError("EditPassWordRequest reqeust has received an empty response.");
			return;
		} else {
			try {
				
				PasswordChangeApi.PasswordChangeResult result = new PasswordChangeApi.PasswordChangeResult();
				// Fills result in place; on a JSONException, the raw reply text goes to onError
				// and the reply is discarded.
				PasswordChangeApi.parseResponse(response, result);
				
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
			RemoteLogger.debug("EditPassWordRequest response :\n" + response);
			EditPassWordRequest.this.response = response;
			
			notifyListener();
		}
	}; 

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Volley's message is used first. If it is null or empty, the HTTP status is used when
			// a network response exists, e.g. "Http error code: 500".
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
