/*
 * Posts a coin code to the UseAlterCoin endpoint and reports the parsed result code to a Listener.
 * setParameter must run before send, which passes coinCode to ContentSubmitApi.buildParams.
 * Volley's success callback stores response and clears errorMessage. Its error callback always
 * leaves a non-empty errorMessage, and both callbacks call notifyListener. parserAndTellListener
 * calls onError for an error message or a parse failure and onSuccess otherwise. An empty JSON
 * object is not rejected; it goes to the parser as is.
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
import sgt.utils.website.api.ContentSubmitApi;
import sgt.utils.website.internal.WebsiteServices;

public final class UseAlterCoinRequest extends NativeRequest {
    private WeakReference<Listener> listener = null;
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;
    /**
     * Sent as given, null included, when send builds the parameters.
     */
    private String coinCode = null;

    /**
     * onSuccess receives whatever result code the parser reads; this class does not treat any code
     * value as an error.
     */
    public interface Listener {
        void onSuccess(int resultCode);
        void onError(String msg);
    }

    public UseAlterCoinRequest( Listener l ) {
        super(false);

        // Only enforced with assertions enabled. A null listener otherwise causes every outcome to
        // be logged and dropped.
        assert( null != l ) : "UseAlterCoinRequest Error construct parameter!!!";
        listener = new WeakReference<Listener>( l );
    }

    public void setParameter(String coinCode) {
        this.coinCode = coinCode;
    }

    /**
     * Does nothing before send has built a request, and cancels only the latest one.
     */
    public void terminate() {
        if( null != request ) {
            request.cancel();
        }
    }

    public void send() {
        // The early return leaves the Listener without any callback.
        if( null == WebsiteFacade.getInstance() ) {
            RemoteLogger.warn("website is not ready yet at UseAlterCoinRequest.send().");
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        ContentSubmitApi.buildParams(params, coinCode );

        // Replaces any earlier request reference, so terminate reaches only this one.
        request = new JsonObjectRequest( Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/UseAlterCoin", responseListener, errorListener, params, null );
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject> (){
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("UseAlterCoinRequest response :" + response.toString());

            UseAlterCoinRequest.this.response = response;
            // Cleared so that a leftover failure message does not override this response in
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
                NetworkResponse networkResponse = error.networkResponse;
                if( null != networkResponse ) {
                    errorMessage = "Http error code: " + networkResponse.statusCode;
                } else {
                    // Throwable.toString() yields at least the class name, so errorMessage is
                    // never empty on the error path, and the error is always reported through
                    // onError.
                    errorMessage = error.toString();
                }
            }

            // Cleared so that an earlier response is not parsed as this call's result.
            response = null;
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        Listener l = listener.get();
        if( null == l ) {
            RemoteLogger.warn("SearchSingleMemberDetailRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty error message is reported before the response is considered.
        if( null != errorMessage && errorMessage.length() > 0 ) {
            l.onError(errorMessage);
            return;
        }

        // A null response with no error message leads to no callback at all. After an error that
        // case cannot arise, because errorMessage is always set.
        if( null != response ) {
            try {
                ContentSubmitApi.ContentSubmitResult result = new ContentSubmitApi.ContentSubmitResult();
                ContentSubmitApi.parseResponse(response, result);
                l.onSuccess(result.resultCode);
            } catch (JSONException e) {
                l.onError("got an exception during parsing json object in response:\n" + response.toString());
                // Cleared after reporting, so a repeated pass does not parse the same bad JSON
                // again.
                response = null;
            }
        }
    }
}
