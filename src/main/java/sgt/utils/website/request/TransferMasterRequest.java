/*
 * Fetches one page of transfer history and reports the total record count together with that
 * page's records. setParameter stores the four paging and filter values, and send turns them into
 * POST params through TransferHistoryApi before queuing a Volley request. The success and error
 * callbacks store the outcome and call notifyListener. parserAndTellListener then reports an
 * error, an empty body, or the parsed TransferHistoryResult, in that order.
 */
package sgt.utils.website.request;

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
import sgt.utils.website.api.TransferHistoryApi;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Posts the ended flag, query type, page index and page size to the transfer master action and
 * reports the parsed transfer records.
 */
public class TransferMasterRequest extends NativeRequest {
    public interface TransferMasterListener {
        void onSuccess(int totalRecords, List<TransferHistoryApi.TransferRecord> records);
        void onError(String error);
    }

    private WeakReference<TransferMasterListener> listenerRef = null;
    private JsonObjectRequest currentRequest = null;
    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * All four fields default to 0 and are sent as they are if setParameter is never called.
     */
    private int isEnded = 0;
    private int queryType = 0;
    private int pageIndex = 0;
    private int pageSize = 0;

    public TransferMasterRequest(TransferMasterListener listener) {
        super(false);
        // This is only checked when assertions are enabled.
        assert (listener != null) : "TransferMasterRequest Error construct parameter!!!";
        // The listener is held weakly; if it has been collected, the outcome is only logged.
        listenerRef = new WeakReference<>(listener);
    }

    public void terminate(){
        // Cancels only the request built by the last send; before send, it does nothing.
        if( currentRequest != null)
            currentRequest.cancel();
    }

    public void setParameter(int isEnded, int queryType, int pageIndex, int pageSize) {
        this.isEnded = isEnded;
        this.queryType = queryType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // A missing facade is only logged; no listener callback follows.
            RemoteLogger.warn("website is not ready yet at " + "TransferMasterRequest" + ".send().");
            return;
        }

        final String action = "/MobileApp/TransferMaster";
        HashMap<String, Object> params = new HashMap<>();
        // The values pass through as given; for example, pageIndex 2 with pageSize 20 sends those
        // two numbers, and this class does no offset arithmetic.
        TransferHistoryApi.buildParams(params, this.isEnded, this.queryType, this.pageIndex, this.pageSize);
        currentRequest = new JsonObjectRequest(Request.Method.POST, website.getValue(1) + action,
                successListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest(currentRequest);
    }

    @Override
    protected void parserAndTellListener() {
        TransferMasterListener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("TransferMasterRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty errorMessage takes precedence over any stored response.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if( response == null || response.length() == 0) {
            listener.onError("TransferMasterRequest reqeust has received an empty response.");
        } else {
            try {
                TransferHistoryApi.TransferHistoryResult result = new TransferHistoryApi.TransferHistoryResult();
                TransferHistoryApi.parseResponse(response, result);
                // Both values are taken straight from the parsed result.
                listener.onSuccess(result.totalRecords, result.records);
            } catch (JSONException err) {
                // Unlike the sibling requests, this reports the exception message rather than the
                // raw response text; response is then cleared.
                listener.onError("got an exception during parsing json object in response:\n" + err.getMessage());
                response = null;
            }
        }
    }

    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("TransferMasterRequest response :\n" + response);
            TransferMasterRequest.this.response = response;
            notifyListener();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError err) {
            errorMessage = err.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && err.networkResponse != null )
                errorMessage = "Http error code: " + err.networkResponse.statusCode;

            // Clearing response ensures a failure never reaches the parse branch.
            response = null;
            notifyListener();
        }
    };
}
