/*
 * Locks one gift through a POST to the website's GiftLock endpoint and hands the parsed
 * ActivityResult, or an error text, to a weakly held GiftLockListener. The caller sets the gift id
 * with setParameter and then calls send. The Volley success and error callbacks each store their
 * outcome in the response or errorMessage field and call notifyListener. parserAndTellListener
 * turns those fields into at most one listener call, and after a successful parse it also starts
 * the TreasureReminder message sender. terminate cancels a request that has already been queued.
 */
package sgt.utils.website.request;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ActivityApi;
import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.internal.observer.TreasureReminder;

// GiftLock 禮券鎖定
public class GiftLockRequest extends NativeRequest {

    public interface GiftLockListener {
        public void onSuccess(ActivityApi.ActivityResult result);
        public void onError(String errorMessage);

    }

    /**
     * Held weakly so this request does not keep the caller alive; if the caller is collected,
     * parserAndTellListener drops the result with a warning.
     */
    private WeakReference<GiftLockRequest.GiftLockListener>  listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * Stays 0 unless setParameter runs before send, and send puts whatever value it holds into the
     * request body.
     */
    private long giftId;

    public GiftLockRequest(GiftLockListener listener) {
        super( false );
        // Checked only when Java assertions are enabled; otherwise a null listener is wrapped
        // anyway and later reported as no longer existing.
        assert listener != null : "GiftLockRequest Error construct parameter!!!";

        this.listener = new WeakReference<GiftLockListener>( listener );
    }


    public void setParameter(long giftId) {
        this.giftId = giftId;
    }
    public void terminate() {
        if ( request != null )
            request.cancel();
    }

    // 禮券鎖定
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        // A missing facade goes through the same error path as a network failure, so the listener
        // still receives onError.
        if ( website == null ) {
            errorMessage = "website is not ready yet at GiftLockRequest.send().";
            notifyListener();
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // ActivityApi.putActType builds the POST body from the gift id.
        ActivityApi.putActType(params, giftId);

        String baseUrl = website.getValue(1);
        String url  = baseUrl +
                "/MobileApp/GiftLock";

        // Both callbacks are field initialisers, so they are already set when the constructor
        // finishes, before send can pass them in.
        request = new JsonObjectRequest(Request.Method.POST, url, responseListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest( request );
    }

    private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug( "GiftLockRequest response :\n" + response );

            GiftLockRequest.this.response = response;
            GiftLockRequest.this.notifyListener();
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            if ( errorMessage == null || errorMessage.isEmpty() ) {
                // With no Volley message, fall back to the status, e.g. "Http error code: 403".
                // Otherwise the error's own description is used.
                if ( error.networkResponse != null )
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                else
                    errorMessage = error.toString();
            }

            // Clearing response after an error means parserAndTellListener cannot take the success
            // branch with an older body.
            response = null;
            GiftLockRequest.this.notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        GiftLockRequest.GiftLockListener listener = this.listener.get();
        if ( listener == null ) {
            RemoteLogger.warn("GiftLockRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // 如果有任何的錯誤用errorListener通知上層
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );

        } else if ( response != null ) {
            try {
                ActivityApi.ActivityResult result = new ActivityApi.ActivityResult();
                ActivityApi.parseActivity( response, result );
                listener.onSuccess( result );

                // 通知遠端的回呼
                try {
                    // A RuntimeException from starting the reminder is printed and swallowed, so
                    // it does not escape parserAndTellListener after onSuccess has already run.
                    TreasureReminder.MessageSender.requestStart();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                // On a parse failure the raw JSON text goes to onError and response is cleared.
                listener.onError(
                        "got an exception during parsing json object in response:\n" +
                                response.toString()
                );

                response = null;
            }
        }
    }
}
