/*
 * Posts to the GetTransferInfo endpoint and delivers the result code, result message and point
 * info to a weakly held Listener. send builds the URL from website.getValue(1), registers
 * callbacks that store the reply or an error text and then call notifyListener, and hands the
 * request to the shared communicator. parserAndTellListener sends a non-blank error, a missing
 * reply or a JSON parse failure to onError. Otherwise it fills a PointInfoResult through
 * PointInfoApi and forwards its three parts to onSuccess.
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
import sgt.utils.website.api.PointInfoApi;
import sgt.utils.website.internal.WebsiteServices;

public class GetTransferInfoRequest extends NativeRequest {
    public interface Listener {
        void onError(String errMsg);
        /**
         * resultCode and resultMessage are passed through as parsed. Only failures in transport or
         * parsing go to onError.
         */
        void onSuccess(int resultCode, String resultMessage, PointInfoApi.PointInfo info);
    }
    /**
     * Held weakly, so results for a collected listener are logged and dropped.
     */
    private WeakReference<Listener> listenerRef = null;

    /**
     * Stays null if send returned early, so terminate then does nothing.
     */
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;


    public GetTransferInfoRequest(Listener listener) {
        super(false);

        // Checked only when assertions are enabled.
        assert(listener != null) : "GetTransferInfoRequest Error construct parameter!!!";
        listenerRef = new WeakReference<Listener>(listener);
    }
    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // Logs and returns without notifying the listener.
            RemoteLogger.warn("website is not ready yet at GetTransferInfoRequest.send().");
            return;
        }

        String url = website.getValue(1) + "/MobileApp/GetTransferInfo";

        request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RemoteLogger.debug("GetTransferInfoRequest response :\n" +
                                response.toString());
                        GetTransferInfoRequest.this.response = response;
                        notifyListener();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // With a blank message and no HTTP reply, errorMessage stays blank.
                        // parserAndTellListener then reaches the no-response branch and reports
                        // "GetTransferInfoRequest failed without a response.".
                        errorMessage = e.getMessage();
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            if (e.networkResponse != null) {
                                errorMessage = "Http error code: " + e.networkResponse.statusCode;
                            }
                        }
                        response = null;
                        notifyListener();
                    }
                });
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        Listener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("GetTransferInfoRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage == null || errorMessage.length() <=0) {
            // With a blank error and no response, the listener receives onError.
            if (response != null) {
                try {
                    // The result holder is created here and filled in place by parsePointInfo.
                    PointInfoApi.PointInfoResult info = new PointInfoApi.PointInfoResult();
                    PointInfoApi.parsePointInfo(response,info);
                    listener.onSuccess(info.resultCode,info.resultMessage,info.info);
                } catch (JSONException ex) {
                    listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                    // Cleared after a parse failure, so a later call reports a missing reply.
                    response = null;
                }
            } else {
                listener.onError("GetTransferInfoRequest failed without a response.");
            }
        } else {
            listener.onError(errorMessage);
        }
    }
}
