/*
 * Posts one transfer number to the SendVTSMSCode action and reports the parsed result code,
 * message and verification code. Volley's callbacks store the JSON response or an error message
 * and call notifyListener. parserAndTellListener then checks in order: an error first, then an
 * empty or missing body, and otherwise it parses with SendVTSMSCodeApi. setParameter supplies the
 * transfer number, which stays 0 if it is never called.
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
import sgt.utils.website.api.SendVTSMSCodeApi;
import sgt.utils.website.internal.WebsiteServices;

public class SendVTSMSCodeRequest extends NativeRequest {
    public SendVTSMSCodeRequest(SendVTSMSCodeListener listener) {
        super(false);
        // This is only checked when assertions are enabled.
        assert (listener != null) : "SendVTSMSCodeRequest Error construct parameter!!!";
        // The listener is held weakly, so a collected listener means the outcome is only logged.
        listenerRef = new WeakReference<>(listener);
    }

    public interface SendVTSMSCodeListener {
        void onSuccess(int resultCode, String resultMsg, String verificationCode);
        void onError(String error);
    }

    private WeakReference<SendVTSMSCodeListener> listenerRef = null;
    private JsonObjectRequest currentRequest = null;
    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * Sent as given; it is 0 until setParameter runs.
     */
    private int transferNo = 0;

    public void setParameter(int transferNo) {
        this.transferNo = transferNo;
    }

    public void terminate(){
        if( currentRequest != null)
            currentRequest.cancel();
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // A missing facade is only logged; no listener callback follows.
            RemoteLogger.warn("website is not ready yet at " + "SendVTSMSCodeRequest" + ".send().");
            return;
        }

        final String action = "/MobileApp/SendVTSMSCode";
        HashMap<String, Object> params = new HashMap<>();
        SendVTSMSCodeApi.putTransferNo(params, this.transferNo);
        // Kept in currentRequest so terminate can cancel it; before send, terminate does nothing.
        currentRequest = new JsonObjectRequest(Request.Method.POST, website.getValue(1) + action,
                successListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest(currentRequest);
    }


    @Override
    protected void parserAndTellListener() {
        SendVTSMSCodeListener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("SendVTSMSCodeRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty errorMessage takes precedence over any stored response.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if( response == null || response.length() == 0) {
            listener.onError("SendVTSMSCodeRequest reqeust has received an empty response.");
        } else {
            try {
                SendVTSMSCodeApi.TransferConfirmResult result = new SendVTSMSCodeApi.TransferConfirmResult();
                SendVTSMSCodeApi.parseConfirmation(response, result);
                // The three result fields are passed on unchanged; this request does not interpret
                // resultCode.
                listener.onSuccess(result.resultCode, result.resultMsg, result.verificationCode);
            } catch (JSONException err) {
                // The raw response text, not the exception message, is reported, and response is
                // then cleared.
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("SendVTSMSCodeRequest response :\n" + response);
            SendVTSMSCodeRequest.this.response = response;
            notifyListener();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError err) {
            errorMessage = err.getMessage();
            // For example, a 404 reply with no message becomes "Http error code: 404".
            if ((errorMessage == null || errorMessage.isEmpty()) && err.networkResponse != null )
                errorMessage = "Http error code: " + err.networkResponse.statusCode;

            // Clearing response ensures the parse branch is never reached after a failure.
            response = null;
            notifyListener();
        }
    };
}
