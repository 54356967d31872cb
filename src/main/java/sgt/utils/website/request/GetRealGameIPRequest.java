/*
 * Requests a list of game host addresses from the website's GetRealGameIP path, sending no params.
 * send queues a four-argument JsonObjectRequest. The Volley callbacks store response or error,
 * with a non-empty fallback text for errors, then call notifyListener. parserAndTellListener
 * converts the JSON object into a list of strings with JsonValueSorter, logs each entry and passes
 * the list on. The private constructor selects native mode, where a forwarder relays results to
 * the native methods.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.JsonValueSorter;
import sgt.utils.website.internal.WebsiteServices;

/**
 * 取得真正遊戲主機IP。<br><br>
 * <b>取得真正遊戲主機IP。</b>
 */
public final class GetRealGameIPRequest extends NativeRequest {

    /**
     * The caller's listener, or a GetRealGameIPForwarder for the native constructor.
     */
    private GetRealGameIPListener listener = null;

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String error = null;

    com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>(){
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("GetRealGameIPRequest response : \n" + response);

            GetRealGameIPRequest.this.response = response;
            // error is cleared with the new response; parserAndTellListener checks response first
            // in any case.
            error = null;

            notifyListener();
        }
    };

    com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError e) {
            error = e.getMessage();
            if ((error == null || error.isEmpty()) && e.networkResponse != null) {
                error = "Http error code: " + e.networkResponse.statusCode;
            }
            // When neither the message nor a status code gives text, e.toString() is used.
            if (error == null || error.isEmpty()) {
                error = e.toString();
            }

            // response must be null here, because parserAndTellListener checks it before error and
            // would otherwise report an old reply as success.
            response = null;
            notifyListener();
        }
    };

    public GetRealGameIPRequest(GetRealGameIPListener listener) {
        super(false);
        assert listener != null : "GetRealGameIPRequest Error construct parameter!!!";
        this.listener = listener;
    }

    /**
     * Used by native code; results are passed to the native callbacks.
     */
    private GetRealGameIPRequest() {
        super(true);
        // The forwarder sends results to this instance's native onResponse and onError.
        this.listener = new GetRealGameIPForwarder();
    }

    /**
     * Cancels the latest request from send, if any.
     */
    public void terminate() {
        if(request != null) {
            request.cancel();
        }
    }

    public void send() {
        // This constructor form takes no params map, so the request carries no parameters.
        request = new JsonObjectRequest(
                1,
                WebsiteFacade.getInstance().getValue(1) + "/DataInfo/GetRealGameIP",
                responseListener,
                errorListener);
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        // Here response is tested before error, unlike the other requests; the error callback
        // clears response, which keeps the order consistent.
        if (response != null) {
            try {
                // The reply object becomes a list of strings, and each one is logged at debug
                // level before the listener gets the whole list.
                List<String> result = JsonValueSorter.sortedValues(response);
                for(String entry : result)
                    RemoteLogger.debug("GetRealGameIPRequest " + entry);

                listener.onSuccess(result);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFailure(e.getMessage());
            }
        }
        else if (error != null) {
            // Reached only when response is null; the text comes from the error callback.
            listener.onFailure(error);
        }
        else {
            // Not reached: the error listener always leaves a text in error.
            assert false : "GetRealGameIPRequest parserAndTellListener no data to parser!!!";
        }
    }

    /**
     * GetRealGameIP,<br><br>
     * <b>取得真正遊戲主機IP。</b>
     */
    public interface GetRealGameIPListener {
        /**
         * <b>JsonObject ——》 IPList</b>
         */
        void onSuccess(List<String> result);
        /**
         * Receives either the Volley error text or a JSON parsing message.
         */
        void onFailure(String message);
    }

    /**
     * Private, unlike the other forwarders; each native call is wrapped so a Throwable is printed
     * instead of propagating.
     */
    private class GetRealGameIPForwarder implements GetRealGameIPListener {
        @Override
        public void onSuccess(List<String> result) {
            try {
                GetRealGameIPRequest.this.onResponse(result);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            try {
                GetRealGameIPRequest.this.onError(message);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented in native code; receives the list built by parserAndTellListener.
     */
    private native void onResponse(final List<String> ipList);

    /**
     * Implemented in native code; receives the failure text.
     */
    private native void onError(final String message);

}
