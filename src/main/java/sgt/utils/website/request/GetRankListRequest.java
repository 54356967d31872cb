/*
 * Posts a rank type and list id to the PrimeAppRankList endpoint and turns the JSON array reply
 * into rank rows for a weakly held Listener. send fills the POST parameters from the stored
 * values, builds the URL from website.getValue(1) and hands the request to the shared
 * communicator. The callbacks record either the array or an error text, clearing the other, and
 * then call notifyListener. parserAndTellListener sends a non-blank error to onError and parses a
 * stored array with RankListApi into onSuccess. A JSON failure is reported through onError.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.RankListApi;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Not final, unlike some sibling requests, so it can be subclassed.
 */
public class GetRankListRequest extends NativeRequest {
    public interface Listener {
        void onError(String errMsg);
        void onSuccess(List<RankListApi.RankRow> rows);
    }

    /**
     * Held weakly, so a collected listener means results are logged and dropped.
     */
    private WeakReference<Listener> listenerRef = null;

    /**
     * The reply is a JSON array, so this uses JsonArrayRequest rather than the object variant.
     */
    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    private int rankType = 0;
    private int listId = 0;

    public GetRankListRequest(Listener listener) {
        super(false);

        assert(listener != null) : "GetRankListRequest Error construct parameter!!!";
        // Only checked with assertions enabled.
        listenerRef = new WeakReference<Listener>(listener);
    }

    /**
     * The values are read by send, so this must come first. Both default to 0.
     */
    public void setParameter(int rankType, int listId) {
        this.rankType = rankType;
        this.listId = listId;
    }

    /**
     * Does nothing if send never built a request, for example when the facade was missing.
     */
    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // Returns without notifying the listener.
            RemoteLogger.warn("website is not ready yet at GetRankListRequest.send().");
            return;
        }

        HashMap<String, Object> stringParams = new HashMap<>();
        // The rank type and list id are sent as POST parameters through RankListApi.
        RankListApi.putRankParams(stringParams, rankType, listId);

        String url = website.getValue(1) + "/MobileApp/PrimeAppRankList";
        request = new JsonArrayRequest(
                Request.Method.POST,
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        RemoteLogger.debug("GetRankListRequest response :\n" +
                                response.toString());
                        GetRankListRequest.this.response = response;
                        // Resetting the error lets a reply take effect even after an earlier
                        // failed send on this object.
                        errorMessage = null;
                        notifyListener();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Uses the HTTP status, such as "Http error code: 404", when the error has
                        // no message, or else the error's own description.
                        errorMessage = e.getMessage();
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            if (e.networkResponse != null) {
                                errorMessage = "Http error code: " + e.networkResponse.statusCode;
                            } else {
                                // Throwable.toString() always includes the class name, so after
                                // this block errorMessage is non-blank and the error branch below
                                // is taken.
                                errorMessage = e.toString();
                            }
                        }
                        response = null;
                        notifyListener();
                    }
                },
                stringParams, // parameters
                null);
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        Listener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("GetRankListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // With no error and no stored array, neither listener method is called.
        if (errorMessage == null || errorMessage.length() <=0) {
            if (response != null) {
                try {
                    List<RankListApi.RankRow> rows = RankListApi.parseRankRows(response);
                    listener.onSuccess(rows);
                } catch (JSONException ex) {
                    listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                    // Cleared after a parse failure, so a later call reports nothing.
                    response = null;
                }
            }
        } else {
            listener.onError(errorMessage);
        }
    }
}
