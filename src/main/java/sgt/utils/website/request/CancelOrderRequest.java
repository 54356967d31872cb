/*
 * Posts one order number to the in-app billing check action and reports the parsed signed result
 * to a weakly held listener. The constructor builds both Volley callbacks. Each callback stores
 * either the JSON response or an error string, clears the other, and calls the base class's
 * notifyListener. parserAndTellListener then reads those two fields: a non-empty error wins, a
 * missing or key-less response becomes an error, and otherwise SignedPayloadApi parses the body.
 * Call setParameter before send, because orderNumber stays null until then.
 */
package sgt.utils.website.request;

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
import sgt.utils.website.api.SignedPayloadApi;
import sgt.utils.website.internal.WebsiteServices;

public class CancelOrderRequest extends NativeRequest {
    public CancelOrderRequest(CancelOrderListener listener) {
        super(false);
        // flags is final and fixed at 0 here; send passes it unchanged to
        // SignedPayloadApi.buildParams.
        flags = 0;
        orderNumber = null;
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                RemoteLogger.debug("CancelOrderRequest response : \n" + response );
                CancelOrderRequest.this.response = response;
                // Clearing error lets a later success outrank an earlier failure, because
                // parserAndTellListener checks error first.
                error = null;
                notifyListener();
            }
        };
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                error = err.getMessage();
                // Fallback when Volley gives no message but the server did answer: a 404 reply
                // yields "Http error code: 404". With no networkResponse, error stays null or
                // empty, so parserAndTellListener reports the empty-response message instead.
                if ((error == null || error.isEmpty()) && err.networkResponse != null )
                    error = "Http error code: " + err.networkResponse.statusCode;

                CancelOrderRequest.this.response = null;
                notifyListener();
            }
        };
        // This is only checked when assertions are enabled.
        assert (listener != null) : "CancelOrderRequest Error construct parameter!!!";
        // The listener is held weakly, so this request does not keep it alive; if it has been
        // collected, the outcome is only logged.
        listenerRef = new WeakReference<>(listener);
    }

    public interface CancelOrderListener {
        void onSuccess(SignedPayloadApi.SignedResult result);
        void onError(String error);
    }

    private WeakReference<CancelOrderListener> listenerRef = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String error = null;

    private final int flags;
    private String orderNumber;

    public void terminate() {
        if( request != null)
            request.cancel();
    }

    public void setParameter(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // A missing facade is reported to the listener as an error through notifyListener, not
            // only logged.
            error = "website is not ready yet at " + "CancelOrderRequest" + ".send().";
            notifyListener();
            return;
        }

        final String action = "/MobileApp/InAppBillingCheck";
        HashMap<String, Object> params = new HashMap<>();
        // The two nulls and flags 0 go to buildParams along with the order number; request is kept
        // so terminate can cancel it.
        SignedPayloadApi.buildParams(params, flags, null, null, orderNumber);
        request = new JsonObjectRequest(Request.Method.POST, website.getValue(1) + action,
                successListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        CancelOrderListener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("CancelOrderRequest::parserAndTellListener listener no longer existed.");
            return;
        }


        if (error != null && error.length() > 0) {
            listener.onError(error);
        } else if( response == null || response.length() == 0) {
            listener.onError("CancelOrderRequest reqeust has received an empty response.");
        }
        else
        {
            try {
                SignedPayloadApi.SignedResult result = new SignedPayloadApi.SignedResult();
                SignedPayloadApi.parseResponse(response, result);
                listener.onSuccess(result);
            } catch (JSONException err) {
                listener.onError(err.getMessage());
            }
        }
    }

    Response.Listener<JSONObject> successListener;
    Response.ErrorListener errorListener;
}
