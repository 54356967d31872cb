/*
 * Downloads the shielded word list as a JSON array with a plain GET of a fixed file path under the
 * base address, and hands the parsed strings to a weakly held listener. The Volley callbacks store
 * the array or an error message and call notifyListener. parserAndTellListener reports an error
 * when the message is non-empty, and otherwise parses a stored array with ShieldedWordApi. No
 * parameters are needed, so send can follow construction directly.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ShieldedWordApi;
import sgt.utils.website.internal.WebsiteServices;

public final class ShieldedWordRequest extends NativeRequest {
    public ShieldedWordRequest(ShieldedWordListener listener) {
        super(false);
        // This is only checked when assertions are enabled.
        assert (listener != null) : "ShieldedWordRequest Error construct parameter!!!";
        // The listener is held weakly; if it has been collected, the outcome is only logged.
        listenerRef = new WeakReference<>(listener);
    }

    public interface ShieldedWordListener {
        void onSuccess(ArrayList<String> words);
        void onError(String error);
    }

    private WeakReference<ShieldedWordListener> listenerRef = null;
    private JsonArrayRequest currentRequest = null;
    private JSONArray response = null;
    private String errorMessage = null;

    public void terminate(){
        if( currentRequest != null)
            currentRequest.cancel();
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // A missing facade is only logged; no listener callback follows.
            RemoteLogger.warn("website is not ready yet at " + "ShieldedWordRequest" + ".send().");
            return;
        }

        final String action = "/Html/UploadFiles/MiscData/ShieldedWord.json";
        // A GET with no body; the path is appended to whatever base address the facade holds in
        // slot 1.
        currentRequest = new JsonArrayRequest(Request.Method.GET, website.getValue(1) + action,
                successListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest(currentRequest);
    }

    @Override
    protected void parserAndTellListener() {
        ShieldedWordListener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("ShieldedWordRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty errorMessage is reported before any stored array is looked at.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if( response != null) {
            try {
                ArrayList<String> result = ShieldedWordApi.parseWords(response);
                listener.onSuccess(result);
            } catch (JSONException err) {
                // The raw array text is reported instead of the exception message, and response is
                // then cleared.
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                response = null;
            }
        }
    }

    private Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            RemoteLogger.debug("ShieldedWordRequest response :\n" + response.toString());
            ShieldedWordRequest.this.response = response;
            notifyListener();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError err) {
            // For example, a null message with a 503 reply becomes "Http error code: 503".
            errorMessage = err.getMessage();
            // When Volley gives neither a message nor a network response, the error type is reported
            // instead, so the listener still hears of the failure.
            if ((errorMessage == null || errorMessage.isEmpty()) && err.networkResponse != null )
                errorMessage = "Http error code: " + err.networkResponse.statusCode;
            if (errorMessage == null || errorMessage.isEmpty())
                errorMessage = err.toString();

            // Clearing response ensures a failure never reaches the parse branch.
            response = null;
            notifyListener();
        }
    };
}
