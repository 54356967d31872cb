package sgt.utils.website.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.MemberInfoApi;
import sgt.utils.website.api.MemberInfoApi.MemberInfo;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Loads the lobby's initial member data and passes a MemberInfo or an error text to a weakly held
 * listener.
 */
public final class GetLobbyInitRequest extends NativeRequest {

    //------------------------------------------FIELDS----------------------------------
	private WeakReference<Listener> listenerRef = null;
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	private Response.Listener<JSONObject> responseListener =
			new Response.Listener<JSONObject>() {
                @Override
				public void onResponse(JSONObject response) {
					// Logs the full body, then stores it before notifyListener, because
					// parserAndTellListener reads the field.
					RemoteLogger.debug("GetLobbyInitRequest response :\n" + response.toString());
					GetLobbyInitRequest.this.response = response;
					notifyListener();
				}
			};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // An error with no text and status 401 becomes "Http error code: 401".
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Clears an earlier body so the failure is not delivered as member data.
            response = null;
            notifyListener();
        }
    };
					
	//------------------------------------------METHODS----------------------------------
	/**
	 * <p>Initialize a requester to get lobby init data.</p>
	 * @param listener a listener which will be notified when we have result back.
	 */
	public GetLobbyInitRequest(Listener listener) {
		super(false);
		assert(listener != null) : "GetLobbyInitRequest Error construct parameter!!!";
		// Held weakly, so a reply for a collected owner is only logged.
		listenerRef = new WeakReference<>(listener);
	}
	
	/** cancel the remote request if one was sent. */
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}
	
	/** send a request with the parameters that user had set up. */
	public void send() {
        // Returns without sending or notifying when the facade is not ready.
        if (WebsiteFacade.getInstance() == null) {
            RemoteLogger.warn("website is not ready yet at GetLobbyInitRequest.send().");
            return;
        }
        // No form parameters are sent. This constructor takes only the method, URL and listeners.
        request = new JsonObjectRequest(Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetLobbyInitData",
                responseListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest(request);
	}										
	
	@Override
	protected void parserAndTellListener() {
		Listener listener = listenerRef.get();
        if(listener == null) {
            RemoteLogger.warn("GetLobbyInitRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // An error text wins.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if (response != null) {
            try {
                // A new MemberInfo is filled for every result, so earlier results are never
                // overwritten.
                MemberInfo result = new MemberInfo();
                MemberInfoApi.parseMemberInfo(response, result);
                listener.onLobbyInitLoaded(result);
            } catch (JSONException e) {
                String desc = "got an exception during parsing json object in response:\n" + response.toString();
                listener.onError(desc);
                // Forgets the unparseable body so it is not reported twice.
                response = null;
            }
        }
    }
	
	//--------------------------------------INNER TYPES-------------------------------------
    /** listener which is notifed when received lobby init data from backend. */
    public interface Listener {
        /**
         * <p>use received lobby init data.</p>
         * @param result the information of lobby returned from remote website server.
         */
        void onLobbyInitLoaded(MemberInfo result);
        /**
         * <p>description of some error occurred.</p>
         * @param errorDesc the error description.
         */
        void onError(String errorDesc);
    }
}
