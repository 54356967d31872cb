/*
 * Transfers a list of items to another member with a POST to the MemberTransferVT endpoint, and
 * reports the result code, message and transfer number, or an error string, to a weakly held
 * MemberTransferVtListener. The receiver and items come from setParameter, which must be called
 * before send, and ItemTransferApi encodes them into the body. The Volley callbacks save the JSON
 * object or the error text and call notifyListener. parserAndTellListener checks the error, then
 * rejects an empty response, then parses with ItemTransferApi. terminate cancels a request that
 * has been sent.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ItemTransferApi;
import sgt.utils.website.api.ItemTransferApi.ItemTransferResult;
import sgt.utils.website.api.ItemTransferApi.TransferItem;
import sgt.utils.website.internal.WebsiteServices;

// 會員物品轉帳
public class MemberTransferVtRequest extends NativeRequest {

    public interface MemberTransferVtListener {
        public void onSuccess(int resultCode, String resultMessage, int transferNo);
        public void onError(String errorMessage);

    }

    /**
     * Weak, so this request does not keep the caller reachable; a collected listener only produces
     * a warning.
     */
    private WeakReference<MemberTransferVtListener>  listener = null;
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String errorMessage = null;

    private String receiverId = null;
    /**
     * The list is kept by reference as given, so if the caller changes it between setParameter and
     * send, the changed contents are what gets sent.
     */
    private List<TransferItem> transferItems = null;


    public MemberTransferVtRequest(MemberTransferVtListener listener) {
        super( false );
        // Only enforced when assertions are enabled; with them off, a null listener turns into the
        // "no longer existed" warning later.
        assert listener != null : "MemberTransferVTRequest Error construct parameter!!!";

        this.listener = new WeakReference<MemberTransferVtListener>( listener );
    }

    public void setParameter(String receiverId, List<TransferItem> transferItems) {
        this.receiverId = receiverId;
        this.transferItems = transferItems;
    }

    public void terminate() {
        if ( request != null )
            request.cancel();
    }

    // 會員物品轉帳
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if ( website == null ) {
            // A missing facade produces only a log line, with no callback.
            RemoteLogger.warn( "website is not ready yet at MemberTransferVTRequest.send()." );
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Both the receiver id and the item list reach ItemTransferApi unchanged, even when they
        // are still null.
        ItemTransferApi.putItemTransferParams( params, receiverId, transferItems );

        String baseUrl = website.getValue(1);
        String url  = baseUrl +
                "/MobileApp/MemberTransferVT";

        request = new JsonObjectRequest(Request.Method.POST, url, responseListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest( request );
    }

    private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug( "MemberTransferVTRequest response :\n" + response );

            MemberTransferVtRequest.this.response = response;
            MemberTransferVtRequest.this.notifyListener();
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            if ( errorMessage == null || errorMessage.isEmpty() ) {
                // Volley's message is used first, then the HTTP status if a network response
                // exists. Otherwise the field may stay null or empty and the empty-response branch
                // reports the failure.
                if ( error.networkResponse != null )
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }

            response = null;
            MemberTransferVtRequest.this.notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        MemberTransferVtListener listener = this.listener.get();
        if ( listener == null ) {
            RemoteLogger.warn("MemberTransferVTRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // 如果有任何的錯誤用errorListener通知上層
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );

        } else if ( response == null || response.length() == 0 ) {
            listener.onError( "MemberTransferVTRequest reqeust has received an empty response." );

        } else {
            try {
                ItemTransferResult result = new ItemTransferResult();
                ItemTransferApi.parseItemTransferResult( response, result );
                // The result code is passed through without being checked, so the listener has to
                // interpret it.
                listener.onSuccess( result.resultCode, result.resultMessage, result.transferNo );

            } catch (JSONException e) {
                listener.onError(
                        "got an exception during parsing json object in response:\n" +
                                response.toString()
                );

                // Parse failures quote the body and then clear it.
                response = null;
            }
        }
    }
}
