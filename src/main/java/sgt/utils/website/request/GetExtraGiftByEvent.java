/*
 * Fetches the extra-gift list for a game and group and parses the JSON array into
 * ExtraGift.GetExtraGiftByEvent.Data items. setParameter stores the two ids, and send builds the
 * params and queues a JsonArrayRequest. The Volley callbacks fill either result or error, then
 * call notifyListener. With the public constructor the request is in Java mode, and
 * parserAndTellListener calls the supplied listener. The private constructor puts it in native
 * mode, so NativeRequest calls responseNative instead. In that mode the listener is a forwarder
 * that passes whatever reaches it on to the native onResponse and onError.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ExtraGift;
import sgt.utils.website.internal.WebsiteServices;

/**
 * POSTs gameId and groupId and returns the parsed gift list. Results go to a Java listener
 * or, when built by native code, to the native callbacks.
 */
public final class GetExtraGiftByEvent extends NativeRequest {

    /**
     * Either the caller's listener or, in native mode, a GetExtraGiftByEventForwarder.
     */
    private GetExtraGiftByEventListener listener = null;

    private JsonArrayRequest request = null;
    private JSONArray result = null;
    private String error = null;

    /**
     * gameId and groupId stay 0 until setParameter is called, and send uses whatever values they
     * hold.
     */
    private int gameId;
    private int groupId;

    private com.android.volley.Response.Listener<JSONArray> responseListener = new com.android.volley.Response.Listener<JSONArray>(){
        @Override
        public void onResponse(JSONArray response) {
            RemoteLogger.debug("Request", response.toString());

            // Setting result and clearing error together makes parserAndTellListener take the
            // success branch.
            result = response;
            error = null;

            notifyListener();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError e) {
            error = e.getMessage();
            // Falls back to the HTTP status when Volley gives no message, e.g. "Http error code:
            // 500". With neither available, the error's own description is used, so the
            // listener is still told of the failure.
            if ((error == null || error.isEmpty()) && e.networkResponse != null) {
                error = "Http error code: " + e.networkResponse.statusCode;
            } else if (error == null) {
                error = e.toString();
            }

            // result is cleared so that only error describes this outcome.
            result = null;
            notifyListener();
        }
    };

    public GetExtraGiftByEvent(GetExtraGiftByEventListener listener) {
        super(false);
        this.listener = listener;
    }

    /**
     * Used by native code; results are passed to the native callbacks.
     */
    private GetExtraGiftByEvent() {
        super(true);
        // The forwarder is an inner class, so its callbacks reach this instance's native methods.
        this.listener = new GetExtraGiftByEventForwarder();
    }

    public void setParameter(int gameId, int groupId) {
        this.gameId = gameId;
        this.groupId = groupId;
    }

    /**
     * Cancels the request built by the latest send, if any; a request that was never sent is left
     * alone.
     */
    public void terminate() {
        if(request != null) {
            request.cancel();
        }
    }

    public void send() {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // putParams writes the two stored ids into params; the keys are chosen by ExtraGift.
        ExtraGift.GetExtraGiftByEvent.putParams(gameId, groupId, params);

        request = new JsonArrayRequest(
                1,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetExtraGiftByEvent",
                responseListener,
                errorListener,
                params,
                null);

        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        // error is checked first. When both error and result are null, no callback is made.
        if (error != null) {
            listener.onFailure(error);
        }else if (result != null) {
            try {
                ArrayList<ExtraGift.GetExtraGiftByEvent.Data> eventList = ExtraGift.GetExtraGiftByEvent.parseList(result);
                listener.onSuccess(eventList);
            } catch (JSONException e) {
                e.printStackTrace();
                // A list that cannot be parsed is reported as a failure with the JSON parser's
                // message.
                listener.onFailure(e.getMessage());
            }
        }
    }

    public interface GetExtraGiftByEventListener {
        void onSuccess(ArrayList<ExtraGift.GetExtraGiftByEvent.Data> eventList);
        void onFailure(String message);
    }

    /**
     * Turns listener calls into calls to the native methods of the enclosing request.
     */
    protected class GetExtraGiftByEventForwarder implements GetExtraGiftByEvent.GetExtraGiftByEventListener {
        @Override
        public void onSuccess(ArrayList<ExtraGift.GetExtraGiftByEvent.Data> eventList) {
            try {
                GetExtraGiftByEvent.this.onResponse(eventList);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            try {
                GetExtraGiftByEvent.this.onError(message);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented in native code; receives the parsed gift list.
     */
    private native void onResponse(final ArrayList<ExtraGift.GetExtraGiftByEvent.Data> eventList);

    /**
     * Implemented in native code; receives the failure text.
     */
    private native void onError(final String message);

}
