/*
 * Fetches grouped event data from the activity/VTCardMemberCount endpoint as a JSON array and
 * reports the groups parsed by EventItemsApi.parseEventGroups. No parameters are involved; the
 * caller constructs it with a Listener and calls send. Volley's callbacks store the array or an
 * error message and call notifyListener. parserAndTellListener then reports the error, the parsed
 * groups, or a no-response failure. When the listener is still reachable, every path through
 * parserAndTellListener ends in exactly one Listener call.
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
import sgt.utils.website.api.EventItemsApi;
import sgt.utils.website.internal.WebsiteServices;

public class VTCardMemberCountRequest extends NativeRequest {
    private WeakReference<Listener> listener = null;
    /**
     * An array request, because the response is parsed as a top-level JSON array.
     */
    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;

    public interface Listener {
        void onSuccess(List<EventItemsApi.EventGroup> results);
        void onError(String msg);
    }

    public VTCardMemberCountRequest( Listener l ) {
        super(false);

        // Checked only with assertions enabled. A null listener otherwise means every outcome is
        // logged and discarded.
        assert( null != l ) : "VTCardMemberCountRequest Error construct parameter!!!";
        listener = new WeakReference<Listener>( l );
    }

    /**
     * A no-op before send has built a request; afterwards it cancels the latest one only.
     */
    public void terminate() {
        if( null != request ) {
            request.cancel();
        }
    }

    public void send() {
        // The Listener gets no callback when this returns early.
        if( null == WebsiteFacade.getInstance() ) {
            RemoteLogger.warn("website is not ready yet at VTCardMemberCountRequest.send().");
            return;
        }

        // No parameters are sent. Each call replaces the stored request reference.
        request = new JsonArrayRequest(Request.Method.POST, WebsiteFacade.getInstance().getValue(1) + "/MobileApp/activity/VTCardMemberCount", responseListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray> (){
        @Override
        public void onResponse(JSONArray response) {
            RemoteLogger.debug("VTCardMemberCountRequest response :\n" + response);

            VTCardMemberCountRequest.this.response = response;
            notifyListener();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Fall back to the HTTP status code when the error carries no message.
            if( null == errorMessage || errorMessage.isEmpty() ) {
                // If the error has no message and no network response, errorMessage stays empty,
                // and the final else in parserAndTellListener reports the failure.
                NetworkResponse networkResponse = error.networkResponse;
                if( null != networkResponse ) {
                    errorMessage = "Http error code: " + networkResponse.statusCode;
                }
            }

            // Cleared so that an earlier array is not reported as this call's result.
            response = null;
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        Listener l = listener.get();
        if( null == l ) {
            RemoteLogger.warn("VTCardMemberCountRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // An error message, when non-empty, takes priority over any stored array.
        if( null != errorMessage && errorMessage.length() > 0 ) {
            l.onError(errorMessage);
            return;
        }

        // An empty array is still parsed and passed to onSuccess; only a null response is treated
        // as a failure.
        if( null != response ) {
            try {
                l.onSuccess( EventItemsApi.parseEventGroups(response));
            } catch (JSONException e) {
                l.onError("got an exception during parsing json object in response:\n" + response.toString());
                // Cleared so that another pass reports the missing response instead of reparsing
                // the same array.
                response = null;
            }
        } else {
            // Reached when neither a message nor a response is stored, for example after a Volley
            // error with no message and no network response, so the caller still hears of the
            // failure.
            l.onError("VTCardMemberCountRequest failed without a response.");
        }
    }
}
