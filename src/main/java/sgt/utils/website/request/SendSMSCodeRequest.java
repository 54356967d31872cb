/*
 * Asks the server to send an SMS verification code for a transfer number and reports the result
 * code, message and verification code parsed by TransferVerifyApi. setParameter stores the number,
 * which send adds to the request body with TransferVerifyApi.putTransferNo. The Volley listeners
 * store a reply or an error text and call notifyListener. parserAndTellListener turns that state
 * into one callback on a weakly held listener.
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
import sgt.utils.website.api.TransferVerifyApi;
import sgt.utils.website.internal.WebsiteServices;

public class SendSMSCodeRequest extends NativeRequest {

	public interface SendSMSCodeListener {
		void onError(String errorMsg);
		void onSent(int resultCode, String resultMsg, String verificationCode);
	}

	public SendSMSCodeRequest(SendSMSCodeListener listener) {
		super(false);
		// Enforced only with assertions enabled; a null listener otherwise makes results be logged
		// and dropped.
		assert(listener != null):"SendSMSCodeRequest Error construct parameter!!!";
		// Weak so that waiting for the SMS request does not keep the listener reachable.
		this.listener = new WeakReference<SendSMSCodeListener>(listener);
	}
	
	/**
	 * Not checked here; if never called, send uses transfer number 0.
	 */
	public void setParameter(int transferNo) {
		this.transferNo = transferNo;
	}

	/**
	 * Does nothing before send; afterwards only the last request built is cancelled.
	 */
	public void terminate() {
		if(volleyRequest != null) {
			volleyRequest.cancel();
		}
	}

	public void send() {
		if(WebsiteFacade.getInstance() == null)
		{
			RemoteLogger.warn("website is not ready yet at SendSMSCodeRequest.send().");
			return;
		}		
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The number is read when send runs, so the last value set beforehand is the one sent.
		TransferVerifyApi.putTransferNo(param, transferNo);
		
		volleyRequest = new JsonObjectRequest(1, 
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/SendSMSCode",
				responseListener, errorListener, param, null);
		
		WebsiteServices.getCommunicator().sendRequest(volleyRequest);
	}

	@Override
	protected void parserAndTellListener() {
		SendSMSCodeListener listenerRef = listener.get();
		if(listenerRef == null)
		{
			RemoteLogger.warn("SendSMSCodeRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// A non-empty error text is reported before any reply is looked at.
		if(errorMessage != null && errorMessage.length() > 0) {
			listenerRef.onError(errorMessage);
		}
		else if(response == null || response.length() == 0) {
			listenerRef.onError("SendSMSCodeRequest reqeust has received an empty response.");
		}
		else {
			try {
				TransferVerifyApi.TransferVerifyResult result = new TransferVerifyApi.TransferVerifyResult();
				TransferVerifyApi.parseVerification(response, result);
				listenerRef.onSent(result.resultCode, result.resultMsg, result.verificationCode);
			} catch (JSONException e) {
				// The raw reply text is included in the error, and response is nulled afterwards.
				listenerRef.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}
	
	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("SendSMSCodeRequest response :\n" + response);
			
			// The outer-class prefix separates the field from the parameter of the same name.
			SendSMSCodeRequest.this.response = response;
			notifyListener();
		}
	};
	
	private ErrorListener errorListener = new ErrorListener() {		
		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();
			// Without a message the HTTP status stands in, e.g. "Http error code: 404"; with no
			// network response either, the empty-reply error follows.
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
			response = null;
			notifyListener();
		}
	};

	private WeakReference<SendSMSCodeListener> listener = null;
	private JsonObjectRequest volleyRequest = null;
	
	private JSONObject response = null;
	private String errorMessage = null;
	private int transferNo = 0;
}
