/*
 * Posts a card number and an exchange count to the activity/VTCardExchange endpoint, and reports
 * the parsed exchange outcome to a Listener. setParameter stores both values and send reads them
 * into VirtualTreasureExchangeApi.buildParams, so setParameter must be called first; unset values
 * go out as null and 0. Volley's callbacks store either response or errorMessage and call
 * notifyListener. parserAndTellListener then makes one onSuccess or onError call, or none if the
 * listener has been collected. terminate cancels the most recent request.
 */
package sgt.utils.website.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.VirtualTreasureExchangeApi;
import sgt.utils.website.internal.WebsiteServices;

public class VTCardExchangeRequest extends NativeRequest {
    private WeakReference<Listener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private String cardNo = null;
    /**
     * exchangeCount is not range-checked here; 0 or negative values go to buildParams unchanged.
     */
    private int exchangeCount = 0;

    /**
     * onSuccess receives the parsed resultCode, resultMsg and itemName in that order. Any
     * resultCode value is delivered through onSuccess.
     */
    public interface Listener {
        void onSuccess(int resultCode, String message, String facageUrl);
        void onError(String msg);
    }

    public VTCardExchangeRequest( Listener l ) {
        super(false);

        // Checked only when assertions are enabled. A null listener otherwise means every result
        // is dropped with a warning.
        assert( null != l ) : "VTCardExchangeRequest Error construct parameter!!!";
        listener = new WeakReference<Listener>( l );
    }

    public void setParameter( String cardNo, int exchangeCount ) {
        this.cardNo = cardNo;
        this.exchangeCount = exchangeCount;
    }

    /**
     * A no-op until send has built a request; afterwards it cancels only the latest one.
     */
    public void terminate() {
        if( null != request ) {
            request.cancel();
        }
    }

    public void send() {
        // No request and no callback follow, so the Listener is never told.
        if( null == WebsiteFacade.getInstance() ) {
            RemoteLogger.warn("website is not ready yet at VTCardExchangeRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        VirtualTreasureExchangeApi.buildParams(params, cardNo, exchangeCount);

        // Each send replaces request, so an earlier in-flight request can no longer be cancelled
        // through terminate.
        request = new JsonObjectRequest( Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/activity/VTCardExchange", responseListener, errorListener, params, null );
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject> (){
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("VTCardExchangeRequest response :\n" + response);

            VTCardExchangeRequest.this.response = response;
            // Reset so that a stale failure message does not override this response during
            // parsing.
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
                // Without a message or a network response, errorMessage stays empty, and the
                // caller receives the empty-response error instead.
                NetworkResponse networkResponse = error.networkResponse;
                if( null != networkResponse ) {
                    errorMessage = "Http error code: " + networkResponse.statusCode;
                }
            }

            // Dropped so that the parser cannot see a response from an earlier send.
            response = null;
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        Listener l = listener.get();
        if( null == l ) {
            RemoteLogger.warn("VTCardExchangeRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A failure is reported first; an empty message counts as no failure.
        if( null != errorMessage && errorMessage.length() > 0 ) {
            l.onError(errorMessage);
            return;
        }

        // JSONObject.length() counts keys, so {} is rejected here and never parsed.
        if( null == response || response.length() == 0 ) {
            l.onError("VTCardExchangeRequest reqeust has received an empty response.");
            return;
        }

        try {
            VirtualTreasureExchangeApi.ExchangeResult result = new VirtualTreasureExchangeApi.ExchangeResult();
            VirtualTreasureExchangeApi.parseResponse(response, result);
            l.onSuccess(result.resultCode, result.resultMsg, result.itemName);
        } catch (JSONException e) {
            // The message quotes the raw response text, read before response is cleared.
            l.onError("got an exception during parsing json object in response:\n" + response.toString());
            // Cleared so that a further pass reports an empty response instead of reparsing.
            response = null;
        }
    }
}
