/*
 * Queries the voice card state with a parameterless POST to the activity GetVoiceCardState
 * endpoint, and passes a VoiceStatus that VoiceStatusApi parses, or an error text, to a weakly
 * held VoiceCardStateListener. send builds and queues the request, but only logs if the facade is
 * missing. The Volley callbacks save the JSON object or the error text and call notifyListener.
 * parserAndTellListener then picks onError or onSuccess from those saved fields. terminate cancels
 * a request that has been sent.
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
import sgt.utils.website.api.VoiceStatusApi;
import sgt.utils.website.api.VoiceStatusApi.VoiceStatus;
import sgt.utils.website.internal.WebsiteServices;

// GetVoiceCardState 取得語音卡狀態
public final class VoiceCardStateRequest extends NativeRequest {
    public interface VoiceCardStateListener {
        public void onSuccess(VoiceStatus status);
        public void onError(String errorMessage);
    }

    /**
     * A weak reference lets the caller be collected; any outcome after that is only logged.
     */
    private WeakReference<VoiceCardStateListener> listener = null;
    /**
     * Holds the request that send queued, so terminate can cancel it; it is null before that.
     */
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public VoiceCardStateRequest(VoiceCardStateListener listener) {
        super( false );
        assert listener != null : "GetVoiceCardStateRequest Error construct parameter!!!";

        this.listener = new WeakReference<VoiceCardStateListener>( listener );
    }

    public void terminate() {
        if ( request != null )
            request.cancel();
    }

    // 取得語音卡狀態
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if ( website == null ) {
            // No listener callback happens when the facade is missing.
            RemoteLogger.warn( "website is not ready yet at GetVoiceCardStateRequest.send()." );
            return;
        }
        String baseUrl = website.getValue(1);
        String url  = baseUrl +
                "/MobileApp/activity/GetVoiceCardState";

        // No parameters are passed, so the request identifies nothing beyond what the request
        // classes add themselves.
        request = new JsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest( request );
    }

    private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug( "GetVoiceCardStateRequest response :\n" + response.toString() );

            // errorMessage is not reset here, so error text recorded earlier on this object still
            // takes priority in parserAndTellListener.
            VoiceCardStateRequest.this.response = response;
            VoiceCardStateRequest.this.notifyListener();
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // An empty Volley message is replaced by the status code, for example "Http error
            // code: 503". If there is no network response either, the error's own description is
            // used.
            if ( errorMessage == null || errorMessage.isEmpty() ) {
                if ( error.networkResponse != null )
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                else
                    errorMessage = error.toString();
            }

            // The stored response is cleared so that only the error is reported.
            response = null;
            VoiceCardStateRequest.this.notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        VoiceCardStateRequest.VoiceCardStateListener listener = VoiceCardStateRequest.this.listener.get();
        if ( listener == null ) {
            RemoteLogger.warn("GetVoiceCardStateRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // 如果有任何的錯誤用errorListener通知上層
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );

        } else if ( response != null ) {
            try {
                VoiceStatus result = new VoiceStatus();
                // VoiceStatusApi.parseVoiceStatus fills a fresh VoiceStatus, so a failed parse
                // never exposes a partly filled object through onSuccess.
                VoiceStatusApi.parseVoiceStatus( response, result );
                listener.onSuccess( result );

            } catch (JSONException e) {
                listener.onError(
                        "got an exception during parsing json object in response:\n" +
                                response.toString()
                );

                // Cleared after the raw text has been sent to onError.
                response = null;
            }
        }
    }
}
