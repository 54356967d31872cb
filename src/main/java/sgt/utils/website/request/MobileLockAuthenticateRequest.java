/*
 * Sends a request to the MobileLockAuthenticate path with no parameters and reports a result code,
 * message and verification code parsed by VerifyCodeCheckApi. send builds the request only when
 * the facade exists. The two Volley listeners store the reply or an error text and call
 * notifyListener. parserAndTellListener then turns that stored state into one callback on a weakly
 * held listener.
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
import sgt.utils.website.api.VerifyCodeCheckApi;
import sgt.utils.website.internal.WebsiteServices;

public final class MobileLockAuthenticateRequest extends NativeRequest {

	public interface MobileLockAuthenticateListener {
		void onError(String errorMsg);
		void onAuthenticated(int resultCode, String resultMsg, String verificationCode);
	}
	
	public MobileLockAuthenticateRequest(MobileLockAuthenticateListener listener) {
		super(false);
		// Checked only when assertions are enabled; a null listener otherwise makes every result
		// be logged and dropped.
		assert(listener != null):"MobileLockAuthenticateRequest Error construct parameter!!!";
		// A weak reference, so a request still in flight does not keep the listener alive.
		this.listener = new WeakReference<MobileLockAuthenticateListener>(listener);
	}

	/**
	 * Does nothing before the first send; afterwards it cancels only the last request built.
	 */
	public void terminate() {
		if(volleyRequest != null) {
			volleyRequest.cancel();
		}
	}

	public void send() {
		if(WebsiteFacade.getInstance() == null)
		{
			RemoteLogger.warn("website is not ready yet at MobileLockAuthenticateRequest.send().");
			return;
		}		
		
		// No parameter map is passed, so the request carries only the URL.
		volleyRequest = new JsonObjectRequest(1, 
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/MobileLockAuthenticate",
				responseListener, errorListener, null, null);
		
		WebsiteServices.getCommunicator().sendRequest(volleyRequest);
	}


	@Override
	protected void parserAndTellListener() {
		MobileLockAuthenticateListener listenerRef = listener.get();
		if(listenerRef == null)
		{
			RemoteLogger.warn("MobileLockAuthenticateRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// Error first: a non-empty errorMessage wins. The error listener nulls response, so a
		// failed call never reaches the parser.
		if(errorMessage != null && errorMessage.length()>0) {
			listenerRef.onError(errorMessage);
		}
		else if(response == null || response.length() == 0) {
			listenerRef.onError("MobileLockAuthenticateRequest has received an empty response.");
		}
		else {
			try {
				VerifyCodeCheckApi.VerifyCodeCheckResult result = new VerifyCodeCheckApi.VerifyCodeCheckResult();
				VerifyCodeCheckApi.parseVerifyCode(response, result);
				listenerRef.onAuthenticated(result.resultCode, result.resultMessage, result.verifyCode);
			} catch (JSONException e) {
				// The JSONException text is appended so the listener still gets a single onError.
				listenerRef.onError("got an exception during parsing register result from a json string -\n" + e.getMessage());
			}
		}
	}
	
	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("MobileLockAuthenticateRequest response : \n" + response);
			
			// The outer-class prefix is needed because the parameter hides the field.
			MobileLockAuthenticateRequest.this.response = response;
			// Reset so an error from an earlier call cannot outrank this reply.
			errorMessage = null;
			notifyListener();
		}
	};
	
	private ErrorListener errorListener = new ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// Falls back to the HTTP status only when Volley gives no message, e.g. a 500 reply
			// becomes "Http error code: 500".
			errorMessage = error.getMessage();
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
			response = null;
			notifyListener();
		}
	};

	private WeakReference<MobileLockAuthenticateListener> listener = null;
	private JsonObjectRequest volleyRequest = null;
	
	private JSONObject response = null;
	private String errorMessage = null;
}
