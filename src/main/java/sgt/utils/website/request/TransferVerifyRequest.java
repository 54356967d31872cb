/*
 * Posts a transfer number, a verification code, an identity number and a phone number to the
 * TransferVerify endpoint through IdentityVerifyApi, and gives the verdict to a Listener. The
 * caller must call setParameter before send, because send copies the stored fields into the
 * parameter map at that moment. Volley's callbacks fill either response or errorMessage and call
 * notifyListener. parserAndTellListener then makes one Listener call, or none once the weakly held
 * listener is gone. A failed verification comes back through onSuccess with verified false;
 * onError covers request errors, empty responses and parse failures.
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
import sgt.utils.website.api.IdentityVerifyApi;
import sgt.utils.website.internal.WebsiteServices;

public class TransferVerifyRequest extends NativeRequest {
    private WeakReference<Listener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private int transferNo = 0;
    private String verificationCode = null;
    private String identityNumber = null;
    private String phoneNumber = null;

    /**
     * onSuccess receives IdentityVerifyResult's transferNo, its success flag as verified, and its
     * message as msg.
     */
    public interface Listener {
        void onSuccess(int transferNo, boolean verified, String msg);

        void onError(String msg);
    }

    public TransferVerifyRequest(Listener l) {
        super(false);

        // Active only when assertions are enabled. Without them a null listener is stored, and
        // every result is discarded with a warning.
        assert( null != l ) : "TransferVerifyRequest Error construct parameter!!!";
        listener = new WeakReference<Listener>(l);
    }

    /**
     * Values are kept exactly as passed, null included, until send reads them.
     */
    public void setParameter(int transferNo, String verificationCode, String identityNumber, String phoneNumber) {
        this.transferNo = transferNo;
        this.verificationCode = verificationCode;
        this.identityNumber = identityNumber;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Safe to call before send, where request is still null. It cancels only the request built by
     * the most recent send.
     */
    public void terminate() {
        if( null != request ) {
            request.cancel();
        }
    }

    public void send() {
        // Returning here means no request is built and the Listener is never called.
        if( null == WebsiteFacade.getInstance() ) {
            RemoteLogger.warn("website is not ready yet at TransferVerifyRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        IdentityVerifyApi.buildParams(params, transferNo, verificationCode, identityNumber, phoneNumber);

        // Each call builds a fresh request and replaces the previous reference.
        request = new JsonObjectRequest( Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/TransferVerify", responseListener, errorListener, params, null );
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject> (){
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("TransferVerifyRequest response :\n" + response);

            TransferVerifyRequest.this.response = response;
            // Cleared so that an earlier error message cannot win over this response in
            // parserAndTellListener.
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
                // If the error has neither a message nor a network response, errorMessage is left
                // empty, and the parser reports an empty response.
                NetworkResponse networkResponse = error.networkResponse;
                if( null != networkResponse ) {
                    errorMessage = "Http error code: " + networkResponse.statusCode;
                }
            }

            // Discards any earlier response so that only this call's outcome is seen.
            response = null;
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        Listener l = listener.get();
        if( null == l ) {
            RemoteLogger.warn("TransferVerifyRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error message, when non-empty, takes priority over any response.
        if( null != errorMessage && errorMessage.length() > 0 ) {
            l.onError(errorMessage);
            return;
        }

        // An object with zero keys counts as empty, the same as null.
        if( null == response || response.length() == 0 ) {
            l.onError("TransferVerifyRequest reqeust has received an empty response.");
            return;
        }

        try {
            IdentityVerifyApi.IdentityVerifyResult result = new IdentityVerifyApi.IdentityVerifyResult();
            IdentityVerifyApi.parseResponse(response, result);
            l.onSuccess(result.transferNo, result.success, result.message);
        } catch (JSONException e) {
            // The raw response text is included, not the exception text. It is read before
            // response is set to null.
            l.onError("got an exception during parsing json object in response:\n" + response.toString());
            // Cleared so that a second pass yields the empty-response error instead of another
            // failed parse.
            response = null;
        }
    }
}
