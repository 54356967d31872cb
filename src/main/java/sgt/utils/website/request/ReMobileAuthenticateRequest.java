/*
 * Asks the server to resend a verification code with no parameters and reports result code,
 * message and code parsed by VerifyCodeResendApi. send queues the request only once the facade
 * exists. The Volley listeners store the reply or an error text and call notifyListener.
 * parserAndTellListener turns the stored state into one callback on a weakly held listener.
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
import sgt.utils.website.api.VerifyCodeResendApi;
import sgt.utils.website.internal.WebsiteServices;

public final class ReMobileAuthenticateRequest extends NativeRequest {

	public interface ReMobileAuthenticateListener {
		void onError(String errorMsg);
		void onAuthenticated(int resultCode, String resultMsg, String verifyCode);
	}
	
	public ReMobileAuthenticateRequest(ReMobileAuthenticateListener listener) {
		super(false);
		// Only checked with assertions enabled; otherwise a null listener means every result is
		// logged and discarded.
		assert(listener != null):"ReMobileAuthenticateRequest Error construct parameter!!!";
		// Weak so the request does not keep its listener alive while waiting for the server.
		this.listener = new WeakReference<ReMobileAuthenticateListener>(listener);
	}
	
	/**
	 * Affects only the request built by the last send; a no-op before that.
	 */
	public void terminate() {
		if(volleyRequest != null) {
			volleyRequest.cancel();
		}
	}

	public void send() {
		if(WebsiteFacade.getInstance() == null)
		{
			RemoteLogger.warn("website is not ready yet at ReMobileAuthenticateRequest.send().");
			return;
		}		
		
		// Uses the four-argument JsonObjectRequest constructor, so no parameter map and no final
		// argument are given.
		volleyRequest = new JsonObjectRequest(1, 
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ReMobileAuthenticate",
				responseListener, errorListener);
		
		WebsiteServices.getCommunicator().sendRequest(volleyRequest);
	}


	@Override
	protected void parserAndTellListener() {
		ReMobileAuthenticateListener listenerRef = listener.get();
		if(listenerRef == null)
		{
			RemoteLogger.warn("ReMobileAuthenticateRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// A stored error text is reported before the reply is considered.
		if(errorMessage != null && errorMessage.length()>0) {
			listenerRef.onError(errorMessage);
		}
		else if(response == null || response.length() == 0) {
			listenerRef.onError("ReMobileAuthenticateRequest has received an empty response.");
		}
		else {
			try {
				VerifyCodeResendApi.VerifyCodeResendResult result = new VerifyCodeResendApi.VerifyCodeResendResult();
				VerifyCodeResendApi.parseVerifyCodeResend(response, result);
				listenerRef.onAuthenticated(result.resultCode, result.resultMessage, result.verifyCode);
			} catch (JSONException e) {
				// The parse failure is reported with the exception message, so the listener still
				// gets a single callback.
				listenerRef.onError("got an exception during parsing register result from a json string -\n" + e.getMessage());
			}
		}
	}
	
	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("ReMobileAuthenticateRequest response : \n" + response);
			
			// The outer-class prefix separates the field from the shadowing parameter.
			ReMobileAuthenticateRequest.this.response = response;
			// Reset so a leftover error does not outrank this reply.
			errorMessage = null;
			notifyListener();
		}
	};
	
	private ErrorListener errorListener = new ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();
			// The HTTP status is used only when Volley supplies no message, e.g. "Http error code:
			// 404".
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
			response = null;
			notifyListener();
		}
	};

	private WeakReference<ReMobileAuthenticateListener> listener = null;
	private JsonObjectRequest volleyRequest = null;
	
	private JSONObject response = null;
	private String errorMessage = null;
}
