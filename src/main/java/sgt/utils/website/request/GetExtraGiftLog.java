/*
 * Fetches extra-gift log rows for a game, group and seat, with topRows passed along, and parses
 * the JSON array into ExtraGift.GetExtraGiftLog.Data items. setParameter stores the four ints, and
 * send builds the params and queues a JsonArrayRequest. The Volley callbacks store either result
 * or error before calling notifyListener. In Java mode parserAndTellListener reports to the
 * caller's listener. The private constructor selects native mode, and its forwarder relays
 * listener calls to the native onResponse and onError.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ExtraGift;
import sgt.utils.website.internal.WebsiteServices;

/**
 * POSTs gameId, groupId, seatNo and topRows and returns the parsed gift log. Results go to a
 * Java listener or, when built by native code, to the native callbacks.
 */
public final class GetExtraGiftLog extends NativeRequest {

    /**
     * Either the caller's listener or, for the native constructor, a GetExtraGiftLogForwarder.
     */
    private GetExtraGiftLogListener listener = null;

    private JsonArrayRequest request = null;
    private JSONArray result = null;
    private String error = null;

    /**
     * The four request values all default to 0 until setParameter is called.
     */
    private int gameId;
    private int groupId;
    private int seatNo;
    private int topRows;

    private com.android.volley.Response.Listener<JSONArray> responseListener = new com.android.volley.Response.Listener<JSONArray>(){
        @Override
        public void onResponse(JSONArray response) {
            // result is stored and error cleared, so parserAndTellListener parses this array.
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
            // 404". With neither available, the error's own description is reported instead.
            if ((error == null || error.isEmpty()) && e.networkResponse != null) {
                error = "Http error code: " + e.networkResponse.statusCode;
            }
            // Only a null message gets here. An empty message with no network response stays "",
            // and it is still reported, because parserAndTellListener only checks error for null.
            if (error == null) {
                error = e.toString();
            }

            // Clearing result keeps error as the only outcome for this reply.
            result = null;
            notifyListener();
        }
    };

    public GetExtraGiftLog(GetExtraGiftLogListener listener) {
        super(false);
        this.listener = listener;
    }

    /**
     * Used by native code; results are passed to the native callbacks.
     */
    private GetExtraGiftLog() {
        super(true);
        this.listener = new GetExtraGiftLogForwarder();
    }

    /**
     * Must be called before send: the values are read when send builds the params.
     */
    public void setParameter(int gameId, int groupId, int seatNo, int topRows) {
        this.gameId = gameId;
        this.groupId = groupId;
        this.seatNo = seatNo;
        this.topRows = topRows;
    }

    /**
     * Cancels the latest request built by send; it has no effect before send.
     */
    public void terminate() {
        if(request != null) {
            request.cancel();
        }
    }

    public void send() {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // All four ints go into params through ExtraGift, which decides the key names.
        ExtraGift.GetExtraGiftLog.putParams(gameId, groupId, seatNo, topRows, params);

        request = new JsonArrayRequest(
                1,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetExtraGiftLog",
                responseListener,
                errorListener,
                params,
                null);

        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        // error takes precedence over result. If neither is set, no callback is made.
        if (error != null) {
            listener.onFailure(error);
        }else if (result != null) {
            try {
                ArrayList<ExtraGift.GetExtraGiftLog.Data> logList = ExtraGift.GetExtraGiftLog.parseList(result);
                listener.onSuccess(logList);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException during parsing becomes an onFailure with the exception's
                // message.
                listener.onFailure(e.getMessage());
            }
        }
    }

    public interface GetExtraGiftLogListener {
        void onSuccess(ArrayList<ExtraGift.GetExtraGiftLog.Data> logList);
        void onFailure(String message);
    }

    /**
     * Relays listener calls into this instance's native methods.
     */
    protected class GetExtraGiftLogForwarder implements GetExtraGiftLog.GetExtraGiftLogListener {
        @Override
        public void onSuccess(ArrayList<ExtraGift.GetExtraGiftLog.Data> logList) {
            try {
                GetExtraGiftLog.this.onResponse(logList);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            try {
                GetExtraGiftLog.this.onError(message);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented in native code; receives the parsed log rows.
     */
    private native void onResponse(final ArrayList<ExtraGift.GetExtraGiftLog.Data> logList);

    /**
     * Implemented in native code; receives the failure text.
     */
    private native void onError(final String message);

}
