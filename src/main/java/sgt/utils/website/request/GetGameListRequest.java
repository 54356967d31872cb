/*
 * Requests the app game list of a given list type from GetAppGameList and parses the JSON reply
 * into ResponseData entries. setParameter stores the type, and send adds it to the params and
 * queues a JsonObjectRequest, unless the website facade is missing. The Volley callbacks store
 * response or error and call notifyListener. parserAndTellListener reports failures for an error,
 * an empty reply or a parse error, and success otherwise. The private constructor selects native
 * mode, where a forwarder relays results to the native methods.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GetGameList;
import sgt.utils.website.api.GetGameList.ResponseData;
import sgt.utils.website.internal.WebsiteServices;

public class GetGameListRequest extends NativeRequest {

	/**
	 * The caller's listener, or a GetGameListForwarder when built by native code.
	 */
	private GetGameListListener listener = null;
	
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String error = null;
	

	/**
	 * Stays 0 until setParameter is called; send passes it to GetGameList.addPointType.
	 */
	private int listType;

	private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>(){
		@Override
		public void onResponse(JSONObject response) {
			RemoteLogger.debug("GetGameListRequest response :\n" + response);
			// error is reset here, so an error left by an earlier failure does not take
			// precedence in parserAndTellListener.
			error = null;
			GetGameListRequest.this.response = response;
			notifyListener();
		}
	};
	
	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener(){
		@Override
		public void onErrorResponse(VolleyError e) {
			error = e.getMessage();
			if ((error == null || error.isEmpty()) && e.networkResponse != null) {
				error = "Http error code: " + e.networkResponse.statusCode;
			}
			// response is cleared, so a later parserAndTellListener cannot report a reply from an
			// earlier send.
			response = null;
			notifyListener();
		}
	};

	public static interface GetGameListListener {	
		void onSuccess(List<ResponseData> result);
		void onFailure(String message);		
	}
	
	public GetGameListRequest(GetGameListListener listener) {
		super(false);
		assert listener != null : "GetGameListRequest Error construct parameter!!!";
		// The assert runs only when Java assertions are enabled; otherwise a null listener is
		// stored as is.
		this.listener = listener;
	}

	/**
	 * Used by native code; results are passed to the native callbacks.
	 */
	private GetGameListRequest() {
		super(true);
		// The forwarder is an inner class, so its calls land in this instance's native methods.
		this.listener = new GetGameListForwarder();
	}

	public void setParameter(int listType) {
		this.listType = listType;
	}
	
	/**
	 * Cancels the request from the latest send, if one exists.
	 */
	public void terminate() {
		if(request != null) {
			request.cancel();
		}
	}

	public void send() {
		// Here, unlike the other failures, only a warning is logged: no request is built and the
		// listener gets no callback.
		if(WebsiteFacade.getInstance() == null) {
			RemoteLogger.warn("website is not ready yet at GetGameListRequest.send().");
			return;
		}
		
		final HashMap<String, Object> params = new HashMap<String, Object>();
		GetGameList.addPointType(params, listType);
		request = new JsonObjectRequest(
			1,                    										// HttpMethod
			WebsiteFacade.getInstance().getValue(1)
				+ "/MobileApp/GetAppGameList", 		   							// URL
			responseListener,
			errorListener,
			params,
			null
		);

		WebsiteServices.getCommunicator().sendRequest(request);
	}

	@Override
	protected void parserAndTellListener() {
		// A non-empty error comes first. An empty string is treated as no error.
		if (error != null && error.length()>0){
			listener.onFailure(error);
		}else if(response == null || response.length() == 0)  {
			listener.onFailure("GetGameListRequest reqeust has received an empty response.");
		}else{
			try {		
				List<ResponseData> games = GetGameList.parseGameList(response);					
				listener.onSuccess(games);
			} catch (JSONException ex) {
				// The failure text includes the whole response, and response is then cleared.
				listener.onFailure("got an exception during parsing json object in response:\n" + response.toString());
				response = null;
			}
		}
	}

	/**
	 * Calls go straight to the native methods, without the Throwable guard used by the other
	 * forwarders.
	 */
	protected class GetGameListForwarder implements GetGameListListener {
		@Override
		public void onSuccess(List<ResponseData> result) {
			GetGameListRequest.this.onResponse(result);
		}

		@Override
		public void onFailure(String message) {
			GetGameListRequest.this.onError(message);
		}
	}

	/**
	 * Implemented in native code; receives the parsed game list.
	 */
	private native void onResponse(List<ResponseData> result);

	/**
	 * Implemented in native code; receives the failure text.
	 */
	private native void onError(final String message);
}
