/*
 * Posts a transfer number and confirm code to the TransferConfirm action and reports the parsed
 * transfer number, success flag and message. The Volley callbacks store the JSON response or an
 * error message and call notifyListener. parserAndTellListener checks them in a fixed order: a
 * non-empty error, then a missing or key-less body, then TransferConfirmApi parsing. Both
 * parameters are 0 until setParameter is called, and send reads them only when it builds the
 * request.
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
import sgt.utils.website.api.TransferConfirmApi;
import sgt.utils.website.internal.WebsiteServices;

public class TransferConfirmRequest extends NativeRequest {
    public TransferConfirmRequest(TransferConfirmListener listener) {
        super(false);
        // This is only checked when assertions are enabled.
        assert (listener != null) : "TransferConfirmRequest Error construct parameter!!!";
        // The listener is held weakly, so a collected listener means the result is only logged.
        listenerRef = new WeakReference<>(listener);
    }

    public interface TransferConfirmListener {
        void onSuccess(int transferNo, boolean sucess, String message);
        void onError(String error);
    }

    private WeakReference<TransferConfirmListener> listenerRef = null;
    private JsonObjectRequest currentRequest = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private int transferNo = 0;
    private int confirmCode = 0;

    /**
     * send copies these ints into its params when it runs, so changing them after send does not
     * alter a request that is already queued.
     */
    public void setParameter(int transferNo, int confirmCode) {
        this.transferNo = transferNo;
        this.confirmCode = confirmCode;
    }

    public void terminate(){
        // Cancels only the last request built by send; before send, there is nothing to cancel.
        if( currentRequest != null)
            currentRequest.cancel();
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // A missing facade is only logged; the listener is not called.
            RemoteLogger.warn("website is not ready yet at " + "TransferConfirmRequest" + ".send().");
            return;
        }

        final String action = "/MobileApp/TransferConfirm";
        HashMap<String, Object> params = new HashMap<>();
        TransferConfirmApi.buildParams(params, this.transferNo, this.confirmCode);
        // Kept in currentRequest so terminate can reach it.
        currentRequest = new JsonObjectRequest(Request.Method.POST, website.getValue(1) + action,
                successListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest(currentRequest);
    }


    @Override
    protected void parserAndTellListener() {
        TransferConfirmListener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("TransferConfirmRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty errorMessage is reported first, ahead of any response.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if( response == null || response.length() == 0) {
            listener.onError("TransferConfirmRequest reqeust has received an empty response.");
        } else {
            try {
                TransferConfirmApi.TransferConfirmResult result = new TransferConfirmApi.TransferConfirmResult();
                TransferConfirmApi.parseResponse(response, result);
                // The transferNo reported comes from the parsed response, not from the field that
                // was sent.
                listener.onSuccess(result.transferNo, result.success, result.message);
            } catch (JSONException err) {
                // The raw response text is reported, and response is cleared after the failed
                // parse.
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("TransferConfirmRequest response :\n" + response);
            TransferConfirmRequest.this.response = response;
            notifyListener();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError err) {
            errorMessage = err.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && err.networkResponse != null )
                errorMessage = "Http error code: " + err.networkResponse.statusCode;

            // Clearing response keeps the parse branch from running after a failure.
            response = null;
            notifyListener();
        }
    };
}
