/*
 * Fetches the event list from the activity/VTCardList endpoint as a JSON array and gives the
 * parsed entries to a Listener. It takes no parameters, so the caller only constructs it with a
 * Listener and calls send. Volley's callbacks store the array or an error message and call
 * notifyListener. parserAndTellListener reports a stored error if there is one; otherwise it
 * parses the array with VTCardListApi.parseEvents. terminate cancels the latest request.
 */
package sgt.utils.website.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.VTCardListApi;
import sgt.utils.website.internal.WebsiteServices;

public class VTCardListRequest extends NativeRequest {
    private WeakReference<Listener> listener = null;
    /**
     * An array request, because the response is read as a top-level JSON array.
     */
    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    public interface Listener {
        void onSuccess(List<VTCardListApi.EventInfo> results);
        void onError(String msg);
    }

    public VTCardListRequest( Listener l ) {
        super(false);

        // Only enforced with assertions enabled. A null listener otherwise causes results to be
        // logged and dropped.
        assert( null != l ) : "VTCardListRequest Error construct parameter!!!";
        listener = new WeakReference<Listener>( l );
    }

    /**
     * Does nothing until send has built a request.
     */
    public void terminate() {
        if( null != request ) {
            request.cancel();
        }
    }

    public void send() {
        // Returning here means no request is made and the Listener is never called.
        if( null == WebsiteFacade.getInstance() ) {
            RemoteLogger.warn("website is not ready yet at VTCardListRequest.send().");
            return;
        }

        // No parameter map is built for this call. Each send replaces request, so terminate
        // reaches only the newest one.
        request = new JsonArrayRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/activity/VTCardList", responseListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray> (){
        @Override
        public void onResponse(JSONArray response) {
            RemoteLogger.debug("VTCardListRequest response :\n" + response);

            VTCardListRequest.this.response = response;
            notifyListener();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Fall back to the HTTP status code, or else the error type, when the error carries no message.
            if( null == errorMessage || errorMessage.isEmpty() ) {
                NetworkResponse networkResponse = error.networkResponse;
                if( null != networkResponse ) {
                    errorMessage = "Http error code: " + networkResponse.statusCode;
                } else {
                    // Throwable.toString() always contains the class name, so errorMessage ends up
                    // non-empty and the failure reaches onError.
                    errorMessage = error.toString();
                }
            }

            // Cleared so that an earlier array is not mistaken for this call's result.
            response = null;
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        Listener l = listener.get();
        if( null == l ) {
            RemoteLogger.warn("VTCardListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty error message is reported before any response is parsed.
        if( null != errorMessage && errorMessage.length() > 0 ) {
            l.onError(errorMessage);
            return;
        }

        // An empty array is not rejected; parseEvents handles it and its list goes to onSuccess. A
        // null response leads to no callback.
        if( null != response ) {
            try {
                l.onSuccess(VTCardListApi.parseEvents(response));
            } catch (JSONException e) {
                l.onError("got an exception during parsing json object in response:\n" + response.toString());
                // Cleared after reporting so that the same bad array is not parsed again.
                response = null;
            }
        }
    }
}
