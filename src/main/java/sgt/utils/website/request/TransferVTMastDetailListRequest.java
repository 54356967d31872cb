/*
 * Posts a mast id to the TransferVTMastDetailList endpoint and gives the parsed transfer items to
 * a Listener. A caller constructs it with a Listener, calls setParameter, and then calls send.
 * send reads mastId when it builds the parameter map, so setParameter must come first; if it does
 * not, 0 is sent. Volley calls responseListener or errorListener, which store the outcome in
 * response or errorMessage and then call notifyListener. parserAndTellListener, the NativeRequest
 * override, reads those two fields and makes exactly one onSuccess or onError call, or none once
 * the listener is gone.
 */
package sgt.utils.website.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.TransferItemsApi;
import sgt.utils.website.internal.WebsiteServices;

public class TransferVTMastDetailListRequest extends NativeRequest {
    /**
     * Held weakly so a pending request does not keep the listener alive. Once the listener is
     * collected, the result is dropped with a warning.
     */
    private WeakReference<Listener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private int mastId = 0;

    public interface Listener {
        void onSuccess(int mastId, List<TransferItemsApi.TransferItem> results);
        void onError(String msg);
    }

    public TransferVTMastDetailListRequest(Listener l) {
        super(false);

        // This check runs only when assertions are enabled. Otherwise a null listener is stored,
        // get() returns null, and every result is dropped.
        assert( null != l ) : "TransferVTMastDetailListRequest Error construct parameter!!!";
        listener = new WeakReference<Listener>(l);
    }

    /**
     * Does nothing if send has not built a request, including when send returned early.
     */
    public void terminate() {
        if( null != request ) {
            request.cancel();
        }
    }

    public void setParameter(int mastId) {
        this.mastId = mastId;
    }

    public void send() {
        // When this returns early, no request is built and neither callback ever runs, so the
        // caller gets no result at all.
        if( null == WebsiteFacade.getInstance() ) {
            RemoteLogger.warn("website is not ready yet at TransferVTMastDetailListRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        TransferItemsApi.buildParams(params, mastId);

        // Each send replaces request, so terminate can cancel only the most recent one.
        request = new JsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/TransferVTMastDetailList", responseListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject> (){
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("TransferVTMastDetailListRequest response :\n" + response);

            TransferVTMastDetailListRequest.this.response = response;
            // Cleared so that a message left by an earlier failure does not take priority over
            // this success in parserAndTellListener.
            errorMessage = null;
            notifyListener();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Fall back to the HTTP status code when the error carries no message.
            if( null == errorMessage || errorMessage.isEmpty() ) {
                // If the error has no message and no network response, errorMessage stays null or
                // empty, and parserAndTellListener falls through to the empty-response error.
                NetworkResponse networkResponse = error.networkResponse;
                if( null != networkResponse ) {
                    errorMessage = "Http error code: " + networkResponse.statusCode;
                }
            }

            // Dropped so that an earlier response is not parsed as this call's result.
            response = null;
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        Listener l = listener.get();
        if( null == l ) {
            RemoteLogger.warn("TransferVTMastDetailListRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // A failure is checked first; an empty string counts as no failure.
        if( null != errorMessage && errorMessage.length() > 0 ) {
            l.onError(errorMessage);
            return;
        }

        // JSONObject.length() counts keys, so {} is treated the same as a missing response.
        if( null == response || response.length() == 0 ) {
            l.onError("TransferVTMastDetailListRequest reqeust has received an empty response.");
            return;
        }

        try {
            TransferItemsApi.TransferItemsResult result = new TransferItemsApi.TransferItemsResult();
            TransferItemsApi.parseResponse(response, result);
            l.onSuccess(result.transferNo, result.items);
        } catch( JSONException e ) {
            l.onError("got an exception during parsing json object in response:\n" + e.getMessage());
            // Cleared after reporting, so a repeated pass reports an empty response instead of
            // parsing the same bad JSON again.
            response = null;
        }
    }
}
