/*
 * Looks up one member's details by id and hands the parsed MemberInfoResult to the listener.
 * setParameter stores the id, which send adds to the request body through
 * MemberDetailApi.putMemberId. The Volley listeners store a reply or an error text and call
 * notifyListener. parserAndTellListener turns that state into a callback on the weakly held
 * listener.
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
import sgt.utils.website.api.MemberDetailApi;
import sgt.utils.website.internal.WebsiteServices;

public final class SearchSingleMemberDetailRequest extends NativeRequest {
	
	public interface SearchSingleMemberDetailListener {
		void onError(String errorMsg);
		void onSuccess(MemberDetailApi.MemberInfoResult memberInfoResult);
	}

	public SearchSingleMemberDetailRequest(SearchSingleMemberDetailListener listener) {
		super(false);
		// Only enforced with assertions enabled; a null listener otherwise means results are
		// logged and dropped.
		assert(listener != null):"SearchSingleMemberDetailRequest Error construct parameter!!!";
		// Weak so an in-flight lookup does not keep the listener alive.
		this.listener = new WeakReference<SearchSingleMemberDetailListener>(listener);
	}
	
	/**
	 * Not validated; if never called, send looks up member id 0.
	 */
	public void setParameter(int memberId) {
		this.memberId = memberId;
	}

	/**
	 * A no-op before send; afterwards only the latest request is cancelled.
	 */
	public void terminate() {
		if(volleyRequest != null) {
			volleyRequest.cancel();
		}
	}
	
	public void send() {
		if(WebsiteFacade.getInstance() == null)
		{
			RemoteLogger.warn("website is not ready yet at SearchSingleMemberDetailRequest.send().");
			return;
		}		
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The id is read at send time, so the value set last before send is the one used.
		MemberDetailApi.putMemberId(param, memberId);
		
		volleyRequest = new JsonObjectRequest(1, 
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/activity/SearchSingleMemberDetail",
				responseListener, errorListener, param, null);
		
		WebsiteServices.getCommunicator().sendRequest(volleyRequest);
	}

	@Override
	protected void parserAndTellListener() {
		SearchSingleMemberDetailListener listenerRef = listener.get();
		if(listenerRef == null)
		{
			RemoteLogger.warn("SearchSingleMemberDetailRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// An error text always takes precedence over a reply.
		if(errorMessage != null && errorMessage.length() > 0) {
			listenerRef.onError(errorMessage);
		}
		else if(response != null) {
			try {
				MemberDetailApi.MemberInfoResult result = new MemberDetailApi.MemberInfoResult();
				MemberDetailApi.parseMemberInfo(response, result);
				listenerRef.onSuccess(result);
			} catch (JSONException e) {
				// The raw reply text is reported instead of the exception message, and response is
				// cleared afterwards.
				listenerRef.onError("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}
	
	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("SearchSingleMemberDetailRequest response :\n" + response.toString());
			
			SearchSingleMemberDetailRequest.this.response = response;
			// Cleared so a previous failure cannot mask this reply.
			errorMessage = null;
			notifyListener();
		}
	};
	
	private ErrorListener errorListener = new ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			errorMessage = error.getMessage();
			if((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
				// Example: no message and a 403 network response give "Http error code: 403".
				errorMessage = "Http error code: " + error.networkResponse.statusCode;
			}
			// Final fallback to toString(), which always names the error class, so any failure
			// ends with a non-empty errorMessage and the onError branch.
			if(errorMessage == null || errorMessage.isEmpty()) {
				errorMessage = error.toString();
			}
			response = null;
			notifyListener();
		}
	};
	
	private WeakReference<SearchSingleMemberDetailListener> listener = null;
	private JsonObjectRequest volleyRequest = null;
	
	private JSONObject response = null;
	private String errorMessage = null;
	private int memberId = 0;
}
