/*
 * Fetches, with one POST, the list of games for a given game type and passes the parsed GameInfo
 * list, or an error text, to a weakly held listener. setParameter stores the type, send puts it in
 * the body through GameTypeParser.putGameTypeId and queues a JsonArrayRequest, and terminate
 * cancels that request. The Volley callbacks store the array reply or an error text and call
 * notifyListener. parserAndTellListener then reads these fields, and an error text takes
 * precedence over any stored reply.
 */
package sgt.utils.website.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GameTypeParser;
import sgt.utils.website.api.GameTypeParser.GameInfo;
import sgt.utils.website.internal.WebsiteServices;

public class GetGameListforRecordRequest extends NativeRequest {
	
	//------------------------------------------FIELDS----------------------------------
	private WeakReference<Listener> listenerRef = null;
	private JsonArrayRequest request = null;
	private JSONArray response = null;
	private String errorMessage = null;
	/**
	 * Stays 0 if setParameter is never called, and that 0 is what send puts in the request body.
	 */
	private int gameType = 0;
	private Response.Listener<JSONArray> responseListener =
			new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					RemoteLogger.debug("GetGameListforRecordRequest response :\n" + response);
		        	// Only the reply is stored; errorMessage keeps whatever it held, and
		        	// parserAndTellListener checks it first.
		        	GetGameListforRecordRequest.this.response = response;
		        	notifyListener();
				}
			};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Fallback order is Volley's message, then the HTTP status (a 500 gives "Http error
            // code: 500"), then error.toString(), so onError always receives some text.
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Clearing the reply means a failure never leaves an older array behind to be parsed.
            response = null;
            notifyListener();
        }
    };

	//------------------------------------------METHODS----------------------------------
	/**
	 * <p>initialize a requester to get game list data.</p>
	 * @param listener a listener which will be notified when we have result back.
	 */
	public GetGameListforRecordRequest(Listener listener) {
		super(false);
		assert(listener != null) : "GetGameListforRecordRequest Error construct parameter!!!";
		// A weak reference lets the listener be collected while the request is pending;
		// parserAndTellListener then only logs a warning.
		listenerRef = new WeakReference<>(listener);
	}
	
	/**
     * <p>set some parameter required by this api.</p>
     */
	public void setParameter(int gameType) {
		this.gameType = gameType;
	}
	
	/** cancel the remote request if one was sent. */
	public void terminate() {
		if (request != null) {
			request.cancel();
        }
	}
	
	/** send a request with the parameters that user had set up. */
	public void send() {
        // If the facade is missing, nothing is queued and no callback is ever made.
        if (WebsiteFacade.getInstance() == null) {
            RemoteLogger.warn("website is not ready yet at GetGameListforRecordRequest.send().");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        GameTypeParser.putGameTypeId(params, gameType);
        request = new JsonArrayRequest(Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetGameListforRecord",
                responseListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest(request);
	}
	
	@Override
	protected void parserAndTellListener() {
		Listener listener = listenerRef.get();
        if(listener == null) {
            RemoteLogger.warn("GetGameListforRecordRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if (response != null) {
            try {
                List<GameInfo> result = GameTypeParser.parseGameList(response);
                listener.onGameListLoaded(result);
            } catch (JSONException e) {
                String desc = "got an exception during parsing json object in response:\n" + response.toString();
                listener.onError(desc);
                // The reply that failed to parse is discarded, so it is not parsed again if the
                // listener is notified once more.
                response = null;
            }
        }
	}
	
	//--------------------------------------INNER TYPES-------------------------------------
    public interface Listener {
        /**
         * <p>use received game list.</p>
         * @param games a list of GameInfo.
         */
        void onGameListLoaded(List<GameInfo> games);
        /**
         * <p>description of some error occurred.</p>
         * @param errorDesc the error description.
         */
        void onError(String errorDesc);
    }
}
