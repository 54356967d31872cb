/*
 * Requests group login details for a game and group from GetGroup and hands them to the listener
 * as six separate values. setParameter stores the ids, and send clears any earlier error, builds
 * string params and queues a JsonObjectRequest. If the facade is missing, send reports a failure
 * at once. The Volley callbacks store response or error, then notifyListener runs
 * parserAndTellListener or, in native mode, the native hand-off. The private constructor installs
 * a forwarder that relays results to the native methods.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GetGroupApi;
import sgt.utils.website.api.GetGroupApi.LoginInfo;
import sgt.utils.website.internal.WebsiteServices;

/**
 * POSTs gameId and groupId and returns login details. Results go to a Java listener or, in
 * native mode, to the native callbacks.
 */
public final class GetGroupRequest extends NativeRequest {

    /**
     * The caller's listener, or a GetGroupForwarder for the native constructor.
     */
    private GetGroupListener listener = null;

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String error = null;

    /**
     * gameId and groupId default to 0 until setParameter is called.
     */
    private int gameId;
    private int groupId;

	com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>(){
        @Override
        public void onResponse(JSONObject response) {
			RemoteLogger.debug("GetGroupRequest response : \n" + response);
            // error is not reset here; send clears it before each request, so a stale error cannot
            // hide this reply.
            GetGroupRequest.this.response = response;
            notifyListener();
        }
    };

	com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError e) {
            error = e.getMessage();
            if ((error == null || error.isEmpty()) && e.networkResponse != null) {
                error = "Http error code: " + e.networkResponse.statusCode;
            }
            // This also catches an empty message with no network response, which then gets
            // e.toString() as its text.
            if (error == null || error.isEmpty()) {
                error = e.toString();
            }

            // response is cleared, so after a failure no earlier reply stays in the field.
            response = null;
            notifyListener();
        }
    };

    public GetGroupRequest(GetGroupListener listener) {
    	super(false);
        assert listener != null : "GetGroupRequest Error construct parameter!!!";
        this.listener = listener;
    }

	/**
	 * Used by native code; results are passed to the native callbacks.
	 */
	private GetGroupRequest() {
		super(true);
    	// Inner-class forwarder, so results reach this instance's native onResponse and onError.
    	this.listener = new GetGroupForwarder();
    }

	public void setParameter(int gameId, int groupId) {
		this.gameId = gameId;
		this.groupId = groupId;
	}
	
	/**
	 * Cancels only the latest request from send.
	 */
	public void terminate() {
		if(request != null) {
			request.cancel();
		}
	}

    public void send() {		
		if(WebsiteFacade.getInstance() == null){
			// The failure is reported synchronously, on the calling thread, and no request is
			// queued.
			error = "website is not ready yet at GetGroupRequest.send().";
			notifyListener();
		}else{
			// Needed because the response callback leaves error untouched: an error from an
			// earlier send would otherwise make a later successful reply look like a failure.
			error = null;
			final HashMap<String, Object> params = new HashMap<String, Object>();
			// The ids go into params as strings, through GetGroupApi.
			GetGroupApi.putGameParamsAsStrings(gameId, groupId, params);

			request = new JsonObjectRequest(
				1,
				WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetGroup",
				responseListener,
				errorListener,
				params,
				null
			);
			WebsiteServices.getCommunicator().sendRequest(request);
		}
    }

	@Override
    protected void parserAndTellListener() {
		// Any non-empty error wins. Otherwise response is parsed whatever it holds.
		if (error != null && error.length() > 0) {
			listener.onFailure(error);
		}
		else {
			try {
				// parseLogin fills a fresh LoginInfo, whose fields are then passed out as separate
				// arguments.
				LoginInfo info = new LoginInfo();
				GetGroupApi.parseLogin(response, info);
				listener.onSuccess(info.loginKey, info.memberId, info.triDesUniId, info.triDesKey, info.serverIp, info.serverPort);

			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure is reported with the JSONException's message.
				listener.onFailure(e.getMessage());
			}
		}
    }

    /**
     * Implemented in native code; receives the six login values in the same order as
     * GetGroupListener.onSuccess.
     */
    private native void onResponse(final String loginKey, final int memberId, final String triDesUniId, final String triDesKey, final String serverIp, final int serverPort);

    /**
     * Implemented in native code; receives the failure text.
     */
    private native void onError(final String message);



    /**
     * Relays each listener call to a native method and prints any Throwable it raises.
     */
    protected class GetGroupForwarder implements GetGroupListener {
		@Override
		public void onSuccess(String loginKey, int memberId, String triDesUniId, String triDesKey, String serverIp, int serverPort) {
			try {
				GetGroupRequest.this.onResponse(loginKey, memberId, triDesUniId, triDesKey, serverIp, serverPort);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String message) {
			try {
				GetGroupRequest.this.onError(message);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Callback contract for Java callers, and the one the forwarder implements for native mode.
     */
    public interface GetGroupListener {
        void onSuccess(final String loginKey, final int memberId, final String triDesUniId, final String triDesKey, final String serverIp, final int serverPort);
        void onFailure(final String message);
    }
}
