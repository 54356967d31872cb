/*
 * Registers an account by POSTing profile and device details to the AppRegister endpoint, then
 * reports the server's result code, message and Code string to a weakly held listener.
 * setParameter fills the fields that send passes to RegisterDetailApi.buildParams. The Volley
 * callbacks store the JSON reply or an error text and call notifyListener. parserAndTellListener
 * reads those fields; on a parsed reply it may rewrite the facade value under key 1 before calling
 * onResult.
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
import sgt.utils.website.api.RegisterDetailApi;
import sgt.utils.website.internal.WebsiteServices;

public final class DoRegisterRequest extends NativeRequest {
	private WeakReference<DoRegisterListener> listenerRef = null;
	
	private String username;
	private String password;
	private int accountType;
	private String uuid;
	private String nickname;
	private String deviceId;
	private String realName;
	private String idPassport;
	
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	
	public interface DoRegisterListener{
		public void onResult(int resultCode, String resultMessage, String code);
		public void onError(String errorMessage);
	}
	
	public DoRegisterRequest(DoRegisterListener listener) {
		super(false);
		
		assert listener != null : "DoRegisterRequest Error construct parameter!!!";

		// Each parameter starts as null or 0, so a send without setParameter passes these defaults
		// to buildParams.
		username = null;
		password = null;
		accountType = 0;
		uuid = null;
		nickname = null;
		deviceId = null;
		realName = null;
		idPassport = null;
		
		listenerRef = new WeakReference<DoRegisterListener>(listener);
	}

    /**
     * Overwrites all eight fields at once; send passes them to buildParams in this same order, so
     * a new field must be added in both places.
     */
    public void setParameter(String userName, String password,
    		int accountType, String uuid,
    		String nickname, String deviceId,
    		String realName, String idPassport){
    	this.username = userName;
    	this.password = password;
    	this.accountType = accountType;
    	this.uuid = uuid;
    	this.nickname = nickname;
    	this.deviceId = deviceId;
    	this.realName = realName;
    	this.idPassport = idPassport;
    }
    
	public void terminate(){
		if ( request != null ){
			request.cancel();
		}
	}
	
	/**
	 * Fields are read when send is called, so a later setParameter affects only the next send.
	 * Without the facade, send logs a warning and returns, and the listener is never called.
	 */
	public void send() {
		if ( WebsiteFacade.getInstance() == null ){
			RemoteLogger.warn("website is not ready yet at DoRegisterRequest.send().");
			return;
		}

		
		String url = WebsiteFacade.getInstance().getValue(1)
    		+ "/MobileApp/AppRegister";
		
		Map<String, Object> params = new HashMap<String, Object>();
		RegisterDetailApi.buildParams(  
				params,			
				username, 
				password,
				accountType,
				uuid,
				nickname,
				deviceId,
				realName,	
				idPassport);
        
    	// Stored so terminate can cancel it; a second send replaces it, after which only the newer
    	// request can be cancelled.
    	request = new JsonObjectRequest(Method.POST, url, responseListener,
    			errorListener, params,
				null); 
    	
    	WebsiteServices.getCommunicator().sendRequest(request);	
	}

	@Override
	protected void parserAndTellListener() {
		DoRegisterListener listener = listenerRef.get();
		
		if ( listener == null ){
			RemoteLogger.warn("DoRegisterRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		if ( errorMessage != null && errorMessage.length() > 0 ){
			listener.onError(errorMessage);
			return;
		}
		
		if ( response == null || response.length() == 0 ){
			listener.onError("DoRegisterReqeust has received an empty response.");
			return;
		} else {
			try {
				// getInt and getString throw JSONException when a key is absent, so a reply
				// lacking Result, ResultMessage or Code goes to onError, not onResult.
				int	result = response.getInt("Result");
				String resultMessage = response.getString("ResultMessage");
				String code = response.getString("Code");
				// optString returns an empty string instead of throwing when DataInfoUrl is
				// absent, so the prefix check below just skips the update.
				String dataInfoUrl = response.optString("DataInfoUrl");				
				// the server may hand out a new base URL for later requests
				if(dataInfoUrl != null && dataInfoUrl.regionMatches(true, 0, "https://", 0, 8))
				{
					try {
						WebsiteFacade.getInstance().setValue(1, dataInfoUrl);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}		
				// Called whether or not the URL was replaced; a non-success Result also arrives
				// here, so the listener must read the code itself.
				listener.onResult(result, resultMessage, code);
			} catch (JSONException e) {
				listener.onError("got an exception during parsing register result from a json string -\n" +
						e.getMessage());
			}
		}
	}


	
	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("DoRegisterRequest response : \n" + response);
			DoRegisterRequest.this.response = response;
			
			notifyListener();
		}
	}; 

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Volley's message is used first. Otherwise the HTTP status is used if a network
			// response exists, e.g. "Http error code: 400". With neither, parserAndTellListener
			// reports an empty response.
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
