/*
 * Sends a list of purchase items for reconfirmation and reports the SKU id list that PurchaseApi
 * parses from the reply. setParameter stores the list, and send turns it into the request body
 * with PurchaseApi.putPurchaseList. The Volley listeners, and send itself when the facade is
 * missing, store an error text or a reply and call notifyListener. parserAndTellListener then
 * produces one callback on a weakly held listener.
 */
package sgt.utils.website.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.PurchaseApi;
import sgt.utils.website.internal.WebsiteServices;

public class ReconfirmOrderRequest extends NativeRequest {
	
	public interface ReconfirmOrderListener {
		void onError(String errorMsg);
		void onSuccess(List<String> skuIds);		
	}
	
	public ReconfirmOrderRequest(ReconfirmOrderListener listener) {
		super(false);
		// Applies only with assertions enabled; a null listener otherwise yields logged, dropped
		// results.
		assert(listener != null):"ReconfirmOrderRequest Error construct parameter!!!";
		// Held weakly so a pending reconfirmation does not keep the listener reachable.
		this.listener = new WeakReference<ReconfirmOrderListener>(listener);
	}

	/**
	 * Cancels the last sent request only; nothing happens before the first send.
	 */
	public void terminate() {
		if(volleyRequest != null) {
			volleyRequest.cancel();
		}
	}

	/**
	 * The list is stored by reference, not copied, so changes made to it before send are what gets
	 * sent.
	 */
	public void setParameter(List<PurchaseApi.PurchaseItem> orderItems) {
		this.orderItems = orderItems;
	}
	
	public void send() {
		if(WebsiteFacade.getInstance() == null)
		{
			// Unlike a plain log-and-return, the missing facade goes through notifyListener with
			// an error text, the same path as network failures.
			errorMessage = "website is not ready yet at ReconfirmOrderRequest.send().";
			notifyListener();
			return;
		}		
		
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		PurchaseApi.putPurchaseList(parameter, orderItems);
		
		volleyRequest = new JsonObjectRequest(1, 
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ReconfirmOrder",
				responseListener, errorListener, parameter, null);
		
		WebsiteServices.getCommunicator().sendRequest(volleyRequest);
	}

	@Override
	protected void parserAndTellListener() {
		ReconfirmOrderListener listenerRef = listener.get();
		if(listenerRef == null)
		{
			RemoteLogger.warn("ReconfirmOrderRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// An error text, including the missing-facade one, is reported before any reply.
		if(errorMessage != null && errorMessage.length() > 0) {
			listenerRef.onError(errorMessage);
		}
		else if(response == null || response.length() == 0) {
			listenerRef.onError("ReconfirmOrderRequest reqeust has received an empty response.");
		}
		else { 
			try {
				List<String> skuIds = PurchaseApi.parseSkuIds(response);
				listenerRef.onSuccess(skuIds);
			} catch (JSONException e) {
				// Only the exception message is passed on, without the reply text.
				listenerRef.onError(e.getMessage());
			}
		}
	}
	
	Listener<JSONObject> responseListener = new Listener<JSONObject>() {	
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("ReconfirmOrderRequest response : \n" + response);
			
			// The outer-class prefix is needed because the parameter hides the field.
			ReconfirmOrderRequest.this.response = response;
			// Cleared so an earlier error does not outrank this reply.
			errorMessage = null;
			notifyListener();
		}
	};
	
	ErrorListener errorListener = new ErrorListener() {	
		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();
			// Example: an empty message with a 500 network response yields "Http error code: 500".
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
			response = null;
			notifyListener();			
		}
	};
	
	private WeakReference<ReconfirmOrderListener> listener = null;
	private JsonObjectRequest volleyRequest = null;
	
	private JSONObject response = null;
	private String errorMessage = null;
	private List<PurchaseApi.PurchaseItem> orderItems = null;
}
