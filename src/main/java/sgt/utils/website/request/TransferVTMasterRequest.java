/*
 * Sends an ended flag, a query type and paging values to the TransferVTMaster endpoint over POST,
 * and passes the parsed total and record list to a Listener. setParameter stores the four values
 * and send reads them into the parameter map, so setParameter must be called first; any value not
 * set goes out as 0. Volley's callbacks write either response or errorMessage and call
 * notifyListener. parserAndTellListener turns those fields into one onSuccess or onError call, or
 * no call if the listener has been collected. terminate cancels the request built by the latest
 * send.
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
import sgt.utils.website.api.TransferNamedHistoryApi;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Fetches one page of records by ended flag and query type, and reports the total record count
 * with the page.
 */
public class TransferVTMasterRequest extends NativeRequest {
    private WeakReference<Listener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private int isEnded = 0;
    private int queryType = 0;
    /**
     * pageIndex and pageSize go to TransferNamedHistoryApi.buildParams unchanged. Nothing here
     * checks their range, so 0 or negative values reach the server as given.
     */
    private int pageIndex = 0;
    private int pageSize = 0;

    /**
     * Both methods are called only from parserAndTellListener, and at most one of them is called
     * per delivered outcome.
     */
    public interface Listener {
        void onSuccess(int totalRecords, List<TransferNamedHistoryApi.TransferNamedRecord> results);
        void onError(String msg);
    }

    public TransferVTMasterRequest(Listener l) {
        super(false);

        // Checked only when assertions are enabled. With a null listener, get() later returns null
        // and the outcome is logged and discarded.
        assert( null != l ) : "TransferVTMasterRequest Error construct parameter!!!";
        listener = new WeakReference<Listener>(l);
    }

    /**
     * A no-op until send has built a request. Volley does not deliver a response for a request it
     * has cancelled.
     */
    public void terminate() {
        if( null != request ) {
            request.cancel();
        }
    }

    public void setParameter(int isEnded, int queryType, int pageIndex, int pageSize) {
        this.isEnded = isEnded;
        this.queryType = queryType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public void send() {
        // No request is made and no callback fires, so a caller waiting on the Listener hears
        // nothing.
        if( null == WebsiteFacade.getInstance() ) {
            RemoteLogger.warn("website is not ready yet at TransferVTMasterRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        TransferNamedHistoryApi.buildParams(params, isEnded, queryType, pageIndex, pageSize);

        // Overwrites any earlier request, so terminate affects only this newest one.
        request = new JsonObjectRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/TransferVTMaster", responseListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject> (){
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("TransferVTMasterRequest response :\n" + response);

            TransferVTMasterRequest.this.response = response;
            // Reset so that a stale failure message cannot mask this response in
            // parserAndTellListener.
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
                // If the error has no message and no network response, errorMessage stays unset
                // and the caller is told of an empty response instead.
                NetworkResponse networkResponse = error.networkResponse;
                if( null != networkResponse ) {
                    errorMessage = "Http error code: " + networkResponse.statusCode;
                }
            }

            // Cleared so that the parser never reads a response belonging to an earlier call.
            response = null;
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        Listener l = listener.get();
        if( null == l ) {
            RemoteLogger.warn("TransferVTMasterRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Errors win over any stored response; a null or empty message is not treated as an error.
        if( null != errorMessage && errorMessage.length() > 0 ) {
            l.onError(errorMessage);
            return;
        }

        // An object with no keys, such as {}, is rejected here rather than parsed.
        if( null == response || response.length() == 0 ) {
            l.onError("TransferVTMasterRequest reqeust has received an empty response.");
            return;
        }

        try {
            TransferNamedHistoryApi.TransferNamedHistoryResult result = new TransferNamedHistoryApi.TransferNamedHistoryResult();
            TransferNamedHistoryApi.parseResponse(response, result);
            l.onSuccess(result.totalRecords, result.records);
        } catch( JSONException e ) {
            l.onError("got an exception during parsing json object in response:\n" + e.getMessage());
            // Cleared after reporting, so calling parserAndTellListener again yields the
            // empty-response error rather than a second parse attempt.
            response = null;
        }
    }
}
