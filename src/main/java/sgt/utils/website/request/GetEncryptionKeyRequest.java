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
import sgt.utils.website.api.GameKeyApi;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Asks the website for an encryption key and passes the key string or an error text to a weakly
 * held listener.
 */
public final class GetEncryptionKeyRequest extends NativeRequest {
	
	//------------------------------------------FIELDS----------------------------------
	private WeakReference<Listener> listenerRef = null;
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
    /**
     * Both default to -1 and are passed unchanged to GameKeyApi.putGameParams when setParameter is
     * skipped.
     */
    private int gameId = -1;
    private int groupId = -1;
	
    /** transfer business data and let request auto notify listener after fetching data. */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // the response carries the key, so its content is not logged
            RemoteLogger.debug("GetEncryptionKeyRequest response received.");
            GetEncryptionKeyRequest.this.response = response;
            // Clears an earlier error so a request reused after a failure can report the key.
            errorMessage = null;
            notifyListener();
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Drops any earlier body together with reporting the failure.
            response = null;
            notifyListener();
        }
    };
	
    //------------------------------------------METHODS----------------------------------
    /**
     * <p>Initialize a requester to get an encryption key from website.</p>
     * @param listener a listener which will be notified when we have result back.
     */
    public GetEncryptionKeyRequest(Listener listener) {
        super(false);
        assert (listener != null) : "GetEncryptionKeyRequest Error construct parameter!!!";
        // Held weakly, so a reply for a collected owner is logged and dropped.
        listenerRef = new WeakReference<>(listener);
    }
 
    public void setParameter(int gameId, int groupId) {
        this.gameId = gameId;
        this.groupId = groupId;
    }

    /** cancel the remote request if one was sent. */
    public void terminate() {
        if(request != null) {
            request.cancel();
        }
    }
    
    /** send a request with the parameters that user had set up. */
    public void send() {
        if (WebsiteFacade.getInstance() == null) {
            // Here the not-ready case is reported to the listener as an error, so the caller
            // always hears back.
            errorMessage = "website is not ready yet at GetEncryptionKeyRequest.send().";
            notifyListener();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        GameKeyApi.putGameParams(gameId, groupId, params);
        // Kept in the field so terminate() can cancel it.
        request = new JsonObjectRequest(Method.POST,
        		WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetEncryptionKey",
                responseListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        Listener listener = listenerRef.get();
        if(listener == null) {
        	RemoteLogger.warn("GetEncryptionKeyRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        if (errorMessage != null &&
                errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else {
            try {
                String key = GameKeyApi.parseKey(response);
                listener.onSuccess(key);
            } catch (JSONException e) {
                // Only the exception message is passed on. The response body is not put into the
                // error text.
                listener.onError(e.getMessage());
            }
        }
    }

    //--------------------------------------INNER TYPES-------------------------------------
    /** listener which is notifed when received document from backend. */
    public interface Listener {
        /**
         * <p>use received encryption key.</p>
         * @param key the key returned from remote website.
         */
        void onSuccess(String key);
        /**
         * <p>some error occurred.</p>
         * @param error the error.
         */
        void onError(String error);
    }
}
