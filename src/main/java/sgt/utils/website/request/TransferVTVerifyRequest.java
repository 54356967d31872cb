/*
 * Submits a transfer number, a verification code, an identity number and a phone number to the
 * TransferVTVerify endpoint through PhoneVerifyApi, and reports the server's verdict. setParameter
 * stores the four values and send reads them, so they must be set before send; otherwise
 * transferNo 0 and null strings reach buildParams. The Volley callbacks record either response or
 * errorMessage and call notifyListener, and parserAndTellListener maps those fields to a Listener
 * call. A rejected verification still arrives through onSuccess with verified set to false.
 * onError is used only for request failures, empty responses and JSON that cannot be parsed.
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
import sgt.utils.website.api.PhoneVerifyApi;
import sgt.utils.website.internal.WebsiteServices;

public class TransferVTVerifyRequest extends NativeRequest {
    private WeakReference<Listener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private int transferNo = 0;
    private String verificationCode = null;
    private String identityNumber = null;
    private String phoneNumber = null;

    /**
     * verified is PhoneVerifyResult.success and msg is its message, both taken from the parsed
     * response.
     */
    public interface Listener {
        void onSuccess(int transferNo, boolean verified, String msg);

        void onError(String msg);
    }

    public TransferVTVerifyRequest(Listener l) {
        super(false);

        // Enforced only when assertions are enabled. Otherwise a null listener leads to every
        // outcome being dropped with a warning.
        assert( null != l ) : "TransferVTVerifyRequest Error construct parameter!!!";
        listener = new WeakReference<Listener>(l);
    }

    /**
     * The strings are stored as given, including null; nothing is validated before send.
     */
    public void setParameter(int transferNo, String verificationCode, String identityNumber, String phoneNumber) {
        this.transferNo = transferNo;
        this.verificationCode = verificationCode;
        this.identityNumber = identityNumber;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Cancels the request from the last send, if any. Before any send this does nothing.
     */
    public void terminate() {
        if( null != request ) {
            request.cancel();
        }
    }

    public void send() {
        // Returning here leaves the Listener without any callback.
        if( null == WebsiteFacade.getInstance() ) {
            RemoteLogger.warn("website is not ready yet at TransferVTVerifyRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        PhoneVerifyApi.buildParams(params, transferNo, verificationCode, identityNumber, phoneNumber);

        // Replaces request, so an earlier in-flight request can no longer be cancelled through
        // terminate.
        request = new JsonObjectRequest( Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/TransferVTVerify", responseListener, errorListener, params, null );
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject> (){
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("TransferVTVerifyRequest response :\n" + response);

            TransferVTVerifyRequest.this.response = response;
            // Reset so that an earlier failure cannot override this response when the result is
            // parsed.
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
                // parser reports an empty response instead.
                NetworkResponse networkResponse = error.networkResponse;
                if( null != networkResponse ) {
                    errorMessage = "Http error code: " + networkResponse.statusCode;
                }
            }

            // Cleared so that a response from an earlier send is not mistaken for this call's
            // result.
            response = null;
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        Listener l = listener.get();
        if( null == l ) {
            RemoteLogger.warn("TransferVTVerifyRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A stored failure is reported before the response is looked at; an empty message does not
        // count.
        if( null != errorMessage && errorMessage.length() > 0 ) {
            l.onError(errorMessage);
            return;
        }

        // JSONObject.length() is the key count, so {} is rejected the same way as null.
        if( null == response || response.length() == 0 ) {
            l.onError("TransferVTVerifyRequest reqeust has received an empty response.");
            return;
        }

        try {
            PhoneVerifyApi.PhoneVerifyResult result = new PhoneVerifyApi.PhoneVerifyResult();
            PhoneVerifyApi.parseResponse(response, result);
            l.onSuccess(result.transferNo, result.success, result.message);
        } catch (JSONException e) {
            // The report quotes the raw response text, not the exception message.
            // response.toString() runs before response is cleared on the next line.
            l.onError("got an exception during parsing json object in response:\n" + response.toString());
            // Cleared so that another pass reports an empty response instead of failing to parse
            // the same JSON again.
            response = null;
        }
    }
}
