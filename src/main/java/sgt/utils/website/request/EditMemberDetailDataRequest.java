/*
 * Saves edits to a member's profile by posting ten member fields to the
 * PrimeAppEditMemberDetailData endpoint, then reports the server's result code and message to a
 * weakly held listener. setParameter fills the fields, and send hands them to
 * ProfileUpdateApi.buildParams and queues the POST. The Volley callbacks store either the JSON
 * reply or an error string before calling notifyListener. parserAndTellListener checks those
 * fields in a fixed order: a missing listener, then an error text, then an empty reply, then the
 * parsed result.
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
import sgt.utils.website.api.ProfileUpdateApi;
import sgt.utils.website.internal.WebsiteServices;

public class EditMemberDetailDataRequest extends NativeRequest{
	/**
	 * A weak reference, so a listener that has been released is skipped with only a warning.
	 */
	private WeakReference<EditMemberDetailDataListener> listenerRef = null;
	
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	
	//request param
	private String memberId = null;
	private String memberName = null;
	private String address = null;
	/**
	 * The only numeric parameter; it stays 0 unless setParameter sets it.
	 */
	private int status = 0;
	private String phone = null;
	private String email = null;
	private String city = null;
	private String postalCode = null;
	private String country = null;
	private String remarks = null;
	
	
    public interface EditMemberDetailDataListener{
    	public void onResult(int resultCode, String resultMessage);
		public void onError(String errorMessage);
    }
    /**
     * The listener must not be null; this is checked only by an assert.
     */
    public EditMemberDetailDataRequest(EditMemberDetailDataListener listener) {
    	super(false);
    	
    	assert listener != null : "EditMemberDetailDataRequest Error construct parameter!!!";
		listenerRef = new WeakReference<EditMemberDetailDataListener>(listener);
    }

    /**
     * Replaces all ten fields in one call; send passes them to buildParams in this same order, so
     * both must change together.
     */
    public void setParameter(String memberId, String memberName, String address, int status, String phone, String email, String city, String postalCode, String country, String remarks) {
    	this.memberId = memberId;
    	this.memberName = memberName;
    	this.address = address;
    	this.status = status;
    	this.phone = phone;
    	this.email = email;
    	this.city = city;
    	this.postalCode = postalCode;
    	this.country = country;
    	this.remarks = remarks;
    }
    
	public void terminate(){
		if ( request != null ){
			request.cancel();
		}
	}

	/**
	 * Reads the fields at call time. If the facade is absent, it logs and returns, and no callback
	 * follows.
	 */
	public void send() {
		if ( WebsiteFacade.getInstance() == null ){
			RemoteLogger.warn("website is not ready yet at EditMemberDetailDataRequest.send().");
			return;
		}
		
		String url = WebsiteFacade.getInstance().getValue(1)
    		+ "/MobileApp/PrimeAppEditMemberDetailData";
		Map<String, Object> params = new HashMap<String, Object>(); 
		// The params map is new for each send, so values from an earlier send never carry over
		// into it.
		ProfileUpdateApi.buildParams(params, memberId, memberName, address, status, phone, email, city, postalCode, country, remarks);
		// Stored so terminate can cancel it; a later send overwrites it.
		request = new JsonObjectRequest(Method.POST, url, responseListener,
    			errorListener, params, null); 
    	WebsiteServices.getCommunicator().sendRequest(request);	
	}

	@Override
	protected void parserAndTellListener() {
		EditMemberDetailDataListener listener = listenerRef.get();
		
		if ( listener == null ){
			RemoteLogger.warn("EditMemberDetailDataRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		
		// Checked first among the results, because errorListener always clears response when it
		// sets a message.
		if ( errorMessage != null && errorMessage.length() > 0 ){
			listener.onError(errorMessage);
			return;
		}
		
		// Treats both a null reply and a key-less {} as empty.
		if ( response == null || response.length() == 0 ){
			listener.onError("EditMemberDetailDataRequest reqeust has received an empty response.");
			return;
		} else {
			try {
				
				ProfileUpdateApi.ProfileUpdateResult result = new ProfileUpdateApi.ProfileUpdateResult();
				// Fills result in place; a JSONException sends the raw reply text to onError and
				// drops the stored reply.
				ProfileUpdateApi.parseResponse(response, result);
				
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
			RemoteLogger.debug("EditMemberDetailDataRequest response :\n" + response);
			EditMemberDetailDataRequest.this.response = response;
			
			notifyListener();
		}
	}; 

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A null or empty Volley message is replaced by the HTTP status when a network
			// response exists, e.g. "Http error code: 401". With neither, the empty-response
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
