/*
 * Loads one page of deposit records and delivers the total record count plus that page's list.
 * setParameter stores the page index and size, which send passes to DepositRecordApi.putPageParams
 * to build the request body. The Volley listeners store the reply or an error text and call
 * notifyListener. parserAndTellListener parses a stored reply into a DepositRecordPage for the
 * weakly held listener.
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
import sgt.utils.website.api.DepositRecordApi;
import sgt.utils.website.internal.WebsiteServices;

public class PassbookRequest extends NativeRequest {
	
	public interface PassbookListener {
		void onError(String errorMsg);
		void onLoaded(int totalRecords, List<DepositRecordApi.DepositRecord> records);
	}
	
	public PassbookRequest(PassbookListener listener) {
		super(false);
		// Enforced only with assertions enabled; with a null listener, get() returns null and
		// results are only logged.
		assert(listener != null):"PassbookRequest Error construct parameter!!!";
		this.listener = new WeakReference<PassbookRequest.PassbookListener>(listener);
	}

	/**
	 * A no-op until send has built a request; only the latest request is cancelled.
	 */
	public void terminate() {
		if(volleyRequest != null) {
			volleyRequest.cancel();
		}
	}

	/**
	 * No range check is made here; if this is never called, both values stay 0 and send uses them
	 * as they are.
	 */
	public void setParameter(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	
	public void send() {
		if(WebsiteFacade.getInstance() == null)
		{
			RemoteLogger.warn("website is not ready yet at PassbookRequest.send().");
			return;
		}		
		
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		// The page values are read at send time, so calling setParameter again before the next
		// send changes what that send asks for.
		DepositRecordApi.putPageParams(parameter, pageIndex, pageSize);
		
		volleyRequest = new JsonObjectRequest(1, 
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/Passbook",
				responseListener, errorListener, parameter, null);
		
		WebsiteServices.getCommunicator().sendRequest(volleyRequest);
	}

	@Override
	protected void parserAndTellListener() {
		PassbookListener listenerRef = listener.get();
		if(listenerRef == null)
		{
			RemoteLogger.warn("PassbookRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// A stored error text always wins over a reply.
		if(errorMessage != null && errorMessage.length()>0) {
			listenerRef.onError(errorMessage);
		}
		else if(response != null) {
			try {
				DepositRecordApi.DepositRecordPage recordPage = new DepositRecordApi.DepositRecordPage();
				DepositRecordApi.parseDepositRecords(response, recordPage);
				listenerRef.onLoaded(recordPage.totalRecords, recordPage.records);
			} catch (JSONException e) {
				// The message carries the raw reply text instead of the exception message, and
				// response is cleared afterwards.
				listenerRef.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}
	
	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("PassbookRequest response :\n" + response);
			
			PassbookRequest.this.response = response;
			// Cleared so an earlier failure does not mask this reply.
			errorMessage = null;
			notifyListener();
		}
	};
	
	private ErrorListener errorListener = new ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();
			// Example: no message and a 503 network response give "Http error code: 503".
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
			// Last fallback: with neither a message nor a network response, toString() is used.
			// That text always includes the class name, so a failure always leaves a non-empty
			// errorMessage and takes the onError branch.
			if(errorMessage == null || errorMessage.isEmpty()) {
				errorMessage = error.toString();
			}
			response = null;
			notifyListener();
		}
	};
	
	private WeakReference<PassbookListener> listener = null;
	private JsonObjectRequest volleyRequest = null;
	
	private JSONObject response = null;
	private String errorMessage = null;
	private int pageIndex = 0;
	private int pageSize = 0;
}
