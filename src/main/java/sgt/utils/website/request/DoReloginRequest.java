/*
 * Logs a user back in through the AppRelogin endpoint and gives the parsed login result to a
 * weakly held listener. send builds either credential or login-code parameters and posts them. The
 * Volley callbacks store the reply or an error text and call notifyListener. In
 * parserAndTellListener, a parsed reply with result 1 may replace the facade value under key 1,
 * then the facade is synced and onSuccess receives the whole LoginResult.
 */
package sgt.utils.website.request;

import android.os.RemoteException;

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
import sgt.utils.website.api.AppLoginApi;
import sgt.utils.website.api.RequestParams;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Re-login by username and password, or by a login code; send picks the form from loginCode.
 */
public final class DoReloginRequest extends NativeRequest{
	/**
	 * A weak reference, so a collected listener makes parserAndTellListener log and return without
	 * any callback.
	 */
	private WeakReference<DoReloginListener> listenerRef = null;
	
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	
	private String username = null;
	private String password = null;
	private String loginCode = null;
	private int loginType = 0;
	private String deviceId = null;
	
	public interface DoReloginListener{
    	public void onSuccess(AppLoginApi.LoginResult loginResult);
    	public void onError(String errorMessage);
    }
    public DoReloginRequest(DoReloginListener listener) {
    	super(false);
    	
    	assert listener != null : "DoReloginRequest Error construct parameter!!!";
		listenerRef = new WeakReference<DoReloginListener>(listener);
    }

    /**
     * Sets only the credential fields and leaves loginCode alone, so send uses these fields only
     * while loginCode is still null.
     */
    public void setParameter(String username, String password, int loginType, String deviceId) {
		this.username = username;
		this.password = password;
		this.loginType = loginType;
		this.deviceId = deviceId;
	}
    
    /**
     * loginCode is never cleared, so once a code is set send keeps using it even after the
     * credential overload is called.
     */
    public void setParameter(String loginCode, String deviceId) {
		this.loginCode = loginCode;
		this.deviceId = deviceId;
	}
    
	public void terminate(){
		if ( request != null ){
			request.cancel();
		}
	}

	/**
	 * Uses whichever parameters are set when it runs. If the facade is missing, it logs and
	 * returns without any listener call.
	 */
	public void send() {
		if ( WebsiteFacade.getInstance() == null ){
			RemoteLogger.warn("website is not ready yet at DoLoginRequest.send().");
			return;
		}
		
		String url = WebsiteFacade.getInstance().getValue(1)
    		+ "/MobileApp/AppRelogin";
		Map<String, Object> params = new HashMap<String, Object>();
		// A null loginCode selects the credential params.
		if(loginCode == null)
			RequestParams.putLoginParams(params, username, password, loginType, deviceId);
		else
			RequestParams.putCodeParams(params, loginCode, deviceId);
        
    	// Stored so terminate can cancel it; a later send replaces it.
    	request = new JsonObjectRequest(Method.POST, url, responseListener,
    			errorListener, params, null); 
    	WebsiteServices.getCommunicator().sendRequest(request);	
	}

	@Override
	protected void parserAndTellListener() {
		DoReloginListener listener = listenerRef.get();
		
		if ( listener == null ){
			RemoteLogger.warn("DoReloginRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		if ( errorMessage != null && errorMessage.length() > 0 ){
			listener.onError(errorMessage);
			return;
		}
		
		if ( response == null || response.length() == 0 ){
			listener.onError("DoReloginRequest has received an empty response.");
			return;
		} else {
			try {
				AppLoginApi.LoginResult loginResult = new AppLoginApi.LoginResult();
				
				// Fills loginResult in place. A JSONException here skips the URL update, the sync
				// and onSuccess, and goes to onError instead.
				AppLoginApi.parseResponse(response, loginResult);
				
				// Only a result of 1 may change the stored URL; any other result goes straight to
				// the sync.
				if(loginResult.result == 1) {
					try
	    			{
						WebsiteFacade websiteFacade = WebsiteFacade.getInstance();
						
						// only an https base URL replaces the stored one
	    				String newDataUrl = loginResult.dataInfoUrl;
	    				// An empty dataInfoUrl keeps the current value. If it were null, the
	    				// NullPointerException would be printed and swallowed by the catch below.
	    				if(newDataUrl.isEmpty() == false)
	    				{
	    					if(newDataUrl.regionMatches(true, 0, "https://", 0, 8))
	    					{
	    						websiteFacade.setValue(1, newDataUrl);
	    					}
	    				}
	    			} catch (RuntimeException ex) {
						ex.printStackTrace();
	    			}
				}
				
				// Runs for every reply that parses, whatever its result, and always before the
				// listener is told.
				WebsiteFacade.getInstance().sync();
				// Also called for failed logins, so the listener must check loginResult.result to
				// tell them apart.
				listener.onSuccess(loginResult);
			} catch (JSONException e) {
				listener.onError("got an exception during parsing register result from a json string -\n" +
						e.getMessage());
			}
		}
	}


	
	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("DoReloginRequest response : \n" + response);
			DoReloginRequest.this.response = response;
			
			notifyListener();
		}
	}; 

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// If Volley's message is empty and there is no network response, errorMessage stays
			// empty, so the listener is told the response was empty.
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
