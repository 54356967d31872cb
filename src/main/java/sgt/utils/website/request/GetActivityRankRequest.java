/*
 * Fetches an activity's rank data from the website with one POST and hands the parsed RankResult,
 * or an error text, to a weakly held listener. Callers call setParameter and then send; send
 * builds the body through RankApi.buildParams and queues a JsonObjectRequest with the
 * communicator. The Volley callbacks store either the JSON reply or an error text in fields and
 * call notifyListener from the NativeRequest base. parserAndTellListener reads those fields to
 * choose which listener method to call, and terminate cancels the queued request if one exists.
 */
package sgt.utils.website.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.RankApi;
import sgt.utils.website.api.RankApi.RankResult;
import sgt.utils.website.internal.WebsiteServices;

public class GetActivityRankRequest extends NativeRequest {
	
	//------------------------------------------FIELDS----------------------------------
	private WeakReference<Listener> listenerRef = null;
	/**
	 * Set only by send, so it stays null if send returned early, and terminate then has nothing to
	 * cancel.
	 */
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	private int activityId = 0;
	private Response.Listener<JSONObject> responseListener =
			new Response.Listener<JSONObject>() {
                @Override
				public void onResponse(JSONObject response) {
					RemoteLogger.debug("GetActivityRankRequest response :\n" + response);
		        	GetActivityRankRequest.this.response = response;
		        	// Clears any error text left from an earlier failure, so the error-first check
		        	// in parserAndTellListener does not hide this reply.
		        	errorMessage = null;
		        	notifyListener();
				}
			};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // With no message, the HTTP status fills in, so a bare 503 becomes "Http error code:
            // 503". With no network response either, errorMessage stays null or empty, and
            // parserAndTellListener falls through to the empty-response error.
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            // Dropping the old reply keeps a stale result from being parsed after this failure.
            response = null;
            notifyListener();
        }
    };

	//------------------------------------------METHODS----------------------------------
	/**
	 * <p>initialize a requester to get rank data.</p>
	 * @param listener a listener which will be notified when we have result back.
	 */
	public GetActivityRankRequest(Listener listener) {
		super(false);
		assert(listener != null) : "GetActivityRankRequest Error construct parameter!!!";
		// Held weakly so this request does not keep the listener alive; once the listener is
		// collected, results are dropped with a warning.
		listenerRef = new WeakReference<>(listener);
	}
	
	/**
     * <p>set some parameter required by this api.</p>
     * @param activityId
     */
	public void setParameter(int activityId) {
		this.activityId = activityId;
	}
	
	/** cancel the remote request if one was sent. */
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}
	
	/** send a request with the parameters that user had set up. */
	public void send() {
		// Without the facade no request is built and no callback follows, so the listener hears
		// nothing.
		if (WebsiteFacade.getInstance() == null) {
			RemoteLogger.warn("website is not ready yet at GetActivityRankRequest.send().");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		RankApi.buildParams(params, activityId);
		request = new JsonObjectRequest(Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/ActivityRank",
                responseListener, errorListener, params, null);
		WebsiteServices.getCommunicator().sendRequest(request);
	}
	
	@Override
	protected void parserAndTellListener() {
		Listener listener = listenerRef.get();
		if (listener == null) {
			RemoteLogger.warn("GetActivityRankRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// Error text is checked first; after that, a reply with at least one key is parsed, while
		// a null reply or {} gets the empty-response error.
		if (errorMessage != null && errorMessage.length() > 0) {
			listener.onError(errorMessage);
		} else if (response != null &&
                response.length() != 0) {
			try {
				RankResult result = new RankResult();
				RankApi.parseResponse(response, result);
				listener.onActivityRankLoaded(result);
            } catch (JSONException e) {
                String desc = "got an exception during parsing json object in response:\n" + response.toString();
                listener.onError(desc);
                // Clearing the bad reply means a repeat call with no new data reports the
                // empty-response error instead of parsing the same reply again.
                response = null;
            }
		} else {
			listener.onError("GetActivityRank reqeust has received an empty response.");
		}
	}
	
	//--------------------------------------INNER TYPES-------------------------------------
    public interface Listener {
        /**
         * <p>use received RankResult of the activity.</p>
         * @param result the result returned from remote website.
         */
        void onActivityRankLoaded(RankResult result);

        /**
         * <p>description of some error occurred.</p>
         * @param errorDesc the error description.
         */
        void onError(String errorDesc);
    }
}
