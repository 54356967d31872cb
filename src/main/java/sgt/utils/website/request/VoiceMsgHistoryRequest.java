/*
 * Loads the voice message history with a parameterless POST to the activity GetVoiceMsgHistory
 * endpoint, and passes a ChatResult built by ChatMessageApi, or an error text, to a weakly held
 * VoiceMsgHistoryListener. send queues the request, or only logs when the facade is not available.
 * The Volley callbacks record the JSON object or the error and then call notifyListener.
 * parserAndTellListener chooses onError or onSuccess from those fields. terminate cancels a
 * request that has been queued.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ChatMessageApi;
import sgt.utils.website.api.ChatMessageApi.ChatResult;
import sgt.utils.website.internal.WebsiteServices;

// GetVoiceMsgHistory 取得語音留言訊息
public final class VoiceMsgHistoryRequest extends NativeRequest {

    public interface VoiceMsgHistoryListener {
        public void onSuccess(ChatResult result);
        public void onError(String errorMessage);

    }

    /**
     * Weak, so this request does not keep its caller alive; once the caller is collected, results
     * only produce a warning.
     */
    private WeakReference<VoiceMsgHistoryRequest.VoiceMsgHistoryListener> listener = null;

    /**
     * Null before send, so terminate called earlier changes nothing.
     */
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public VoiceMsgHistoryRequest(VoiceMsgHistoryListener listener) {
        super( false );
        assert listener != null : "GetVoiceMsgHistoryRequest Error construct parameter!!!";

        this.listener = new WeakReference<VoiceMsgHistoryListener>( listener );
    }

    public void terminate() {
        if ( request != null )
            request.cancel();
    }

    // 取得語音留言訊息
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if ( website == null ) {
            // The listener receives nothing in this case.
            RemoteLogger.warn( "website is not ready yet at GetVoiceMsgHistoryRequest.send()." );
            return;
        }
        String baseUrl = website.getValue(1);
        // The endpoint path is appended directly to the value returned by website.getValue(1).
        String url  = baseUrl + "/MobileApp/activity/GetVoiceMsgHistory";

        request = new JsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest( request );
    }

    private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug( "GetVoiceMsgHistoryRequest response :\n" + response.toString() );

            // A stored errorMessage is not cleared here, so it would still take precedence over
            // this response.
            VoiceMsgHistoryRequest.this.response = response;
            VoiceMsgHistoryRequest.this.notifyListener();
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Use the HTTP status when Volley gives no text, e.g. "Http error code: 500". Without
            // a network response the error's own description is used.
            if ( errorMessage == null || errorMessage.isEmpty() ) {
                if ( error.networkResponse != null )
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                else
                    errorMessage = error.toString();
            }

            // Dropping any earlier response means parserAndTellListener reports only this error.
            response = null;
            VoiceMsgHistoryRequest.this.notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        VoiceMsgHistoryRequest.VoiceMsgHistoryListener listener = this.listener.get();
        if ( listener == null ) {
            RemoteLogger.warn("GetVoiceMsgHistoryRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // 如果有任何的錯誤用errorListener通知上層
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );

        } else if ( response != null ) {
            // A ChatResult is filled only from a non-null response.
            try {
                ChatResult result = new ChatResult();
                // parseChatMessages fills the fresh ChatResult in place; a JSONException from it
                // skips onSuccess.
                ChatMessageApi.parseChatMessages( response, result );
                listener.onSuccess( result );

            } catch (JSONException e) {
                listener.onError(
                        "got an exception during parsing json object in response:\n" +
                                response.toString()
                );

                // The body is quoted in the error message and then discarded.
                response = null;
            }
        }
    }
}
