/*
 * Fetches the SKU list from the GetSkuList endpoint and delivers a parsed SkuListResult to a
 * weakly held Listener. send builds the URL from website.getValue(1) and passes the request to the
 * shared communicator. It also reports a missing facade through errorMessage and notifyListener.
 * The two callbacks are instance fields that store the reply or an error text before calling
 * notifyListener. parserAndTellListener sends a non-blank error, an empty reply or a parse failure
 * to onError, and sends a filled result to onSuccess.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.SkuListApi;
import sgt.utils.website.internal.WebsiteServices;

public final class GetSkuListRequest extends NativeRequest {

    public interface Listener {
        void onError(String errMsg);

        void onSuccess(SkuListApi.SkuListResult info);
    }

    // this is to hold the WeakReference to Listener, in the case the caller
    // is supposed to be destroyed.
    // We need to use WeakReference to avoid memory leaking.
    private WeakReference<Listener> listenerRef = null;

    // request object from Volley
    private JsonObjectRequest request = null;
    // the Json object when success
    private JSONObject response = null;
    // the error message when fail
    private String errorMessage = null;

    public GetSkuListRequest(Listener l) {
        super(false);
        // Enforced only when assertions are enabled. Otherwise a null listener makes each result
        // be dropped with a warning.
        assert(l != null) : "GetSkuListRequest Error construct parameter!!!";
        listenerRef = new WeakReference<>(l);
    }

    /**
     * After a send that failed for a missing facade, request is still null and nothing is
     * cancelled.
     */
    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // The listener receives this text through onError by way of the normal notify path.
            errorMessage = "website is not ready yet at GetSkuListRequest.send().";
            notifyListener();
            return;
        }

        String url = website.getValue(1) + "/MobileApp/GetSkuList";

        // Uses the overload without a parameter map.
        request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                successListener,
                errorListener);
        WebsiteServices.getCommunicator().sendRequest(request);

    }


    /**
     * Initialised at construction as a field initializer, so it exists by the time send uses it
     * even though it is declared below send.
     */
    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("GetSkuListRequest response : \n" + response);
            GetSkuListRequest.this.response = response;
            // Clearing the error lets this reply be parsed even after an earlier failure on the
            // same object.
            GetSkuListRequest.this.errorMessage = null;
            // let's fire it
            notifyListener();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A blank message with no HTTP reply leaves errorMessage blank. The cleared response
            // then takes the empty-reply branch.
            errorMessage = error.getMessage();
            if (errorMessage == null || errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
            }
            response = null;
            // let's fire it
            notifyListener();
        }
    };



    @Override
    protected void parserAndTellListener() {
        Listener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("GetSkuListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage == null || errorMessage.length() <=0) {
            // no such error, than we can parse the response
            if (response == null || response.length() == 0) {
                listener.onError("GetSkuListRequest reqeust has received an empty response.");
                return;
            }

            // try to parse the reply to the sku list result
            try {
                // The result holder is created here and filled in place by parseSkuList.
                SkuListApi.SkuListResult result = new SkuListApi.SkuListResult();
                SkuListApi.parseSkuList(response, result);
                listener.onSuccess(result);
            } catch (JSONException ex) {
                // Only the exception text is reported, not the raw reply.
                listener.onError(ex.getMessage());
            }
        } else {
            listener.onError(errorMessage);
        }
    }
}
