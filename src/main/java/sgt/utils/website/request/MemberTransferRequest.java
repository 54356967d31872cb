/*
 * Transfers an amount to another member with one POST to the MemberTransfer endpoint and reports
 * the server's result code, message and transfer number, or an error text, to a weakly held
 * MemberTransferListener. setParameter has to run before send, because send reads receiverId and
 * amount when PointTransferApi builds the body. The Volley callbacks store the JSON object or an
 * error string and call notifyListener. parserAndTellListener then checks for an error first, then
 * for an empty response, and only then parses. terminate cancels a request that is already queued.
 */
package sgt.utils.website.request;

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
import sgt.utils.website.api.PointTransferApi;
import sgt.utils.website.internal.WebsiteServices;

// MemberTransfer 會員轉帳
public class MemberTransferRequest extends NativeRequest {

    public interface MemberTransferListener {
        public void onSuccess( int resultCode, String resultMessage, int transferNo );
        public void onError(String errorMessage);

    }

    /**
     * Weakly held, so if the caller is gone the outcome is logged and otherwise dropped.
     */
    private WeakReference<MemberTransferListener>  listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * If setParameter is never called, send passes these defaults of null and 0 to
     * PointTransferApi.
     */
    private String receiverId = null;
    private double amount = 0;

    public MemberTransferRequest(MemberTransferListener listener) {
        super( false );
        assert listener != null : "MemberTransferRequest Error construct parameter!!!";

        this.listener = new WeakReference<MemberTransferListener>( listener );
    }

    public void setParameter(String receiverId, double amount) {
        this.receiverId = receiverId;
        this.amount = amount;
    }

    public void terminate() {
        if ( request != null )
            request.cancel();
    }

    // 會員轉帳
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if ( website == null ) {
            // Only a warning is logged here, and the listener is never called for this case.
            RemoteLogger.warn( "website is not ready yet at MemberTransferRequest.send()." );
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // PointTransferApi.putTransferParams turns receiver and amount into the POST parameters.
        PointTransferApi.putTransferParams( params, receiverId, amount );

        String baseUrl = website.getValue(1);
        String url  = baseUrl +
                "/MobileApp/MemberTransfer";

        request = new JsonObjectRequest(Request.Method.POST, url, responseListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest( request );
    }

    private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug( "MemberTransferRequest response :\n" + response );

            MemberTransferRequest.this.response = response;
            MemberTransferRequest.this.notifyListener();
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // The Volley message is used first, then "Http error code: N" when a network response
            // exists. Otherwise the text may stay null or empty, and the empty-response branch
            // reports the failure.
            if ( errorMessage == null || errorMessage.isEmpty() ) {
                if ( error.networkResponse != null )
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }

            response = null;
            MemberTransferRequest.this.notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        MemberTransferListener listener = this.listener.get();
        if ( listener == null ) {
            RemoteLogger.warn("MemberTransferRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // 如果有任何的錯誤用errorListener通知上層
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );

        } else if ( response == null || response.length() == 0 ) {
            listener.onError( "MemberTransferRequest reqeust has received an empty response." );

        } else {
            try {
                PointTransferApi.PointTransferResult result = new PointTransferApi.PointTransferResult();
                PointTransferApi.parseTransferResult( response, result );
                // The result code is passed through without being checked, so a transfer the
                // server refuses still arrives through onSuccess with its code and message.
                listener.onSuccess( result.resultCode, result.resultMessage, result.transferNo );

            } catch (JSONException e) {
                listener.onError(
                        "got an exception during parsing json object in response:\n" +
                                response.toString()
                );

                // The body that failed to parse is quoted in the error and then discarded.
                response = null;
            }
        }
    }
}
