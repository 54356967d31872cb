/*
 * Posts to the MemberVTList endpoint and turns the JSON array reply into a list of cards for a
 * weakly held Listener. send builds the URL from website.getValue(1), creates a JsonArrayRequest
 * whose callbacks store either the array or an error text and call notifyListener, and passes it
 * to the shared communicator. parserAndTellListener sends a non-blank error to onError, parses a
 * stored array with CardListApi into onSuccess, and reports a JSON failure through onError.
 */
package sgt.utils.website.request;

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
import sgt.utils.website.api.CardListApi;
import sgt.utils.website.internal.WebsiteServices;

public class GetTreasureCardRequest extends NativeRequest {
    public interface Listener {
        void onError(String errMsg);
        void onSuccess(List<CardListApi.Card> rows);
    }

    /**
     * Held weakly, so a collected listener means results are logged and dropped.
     */
    private WeakReference<Listener> listenerRef = null;

    /**
     * The endpoint answers with an array, hence JsonArrayRequest and a JSONArray reply field.
     */
    private JsonArrayRequest request = null;
    private JSONArray response = null;
    private String errorMessage = null;


    public GetTreasureCardRequest(Listener listener) {
        super(false);

        // Enforced only when assertions are enabled.
        assert(listener != null) : "GetTreasureCardRequest Error construct parameter!!!";
        listenerRef = new WeakReference<Listener>(listener);
    }

    /**
     * Does nothing before send, or after a send that returned early.
     */
    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // Returns without notifying the listener.
            RemoteLogger.warn("website is not ready yet at GetTreasureCardRequest.send().");
            return;
        }

        String url = website.getValue(1) + "/MobileApp/MemberVTList";
        request = new JsonArrayRequest(
                Request.Method.POST,
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        RemoteLogger.debug("GetTreasureCardRequest response :\n" +
                                response.toString());
                        GetTreasureCardRequest.this.response = response;
                        notifyListener();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        errorMessage = e.getMessage();
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            if (e.networkResponse != null) {
                                errorMessage = "Http error code: " + e.networkResponse.statusCode;
                            } else {
                                // Throwable.toString() always has the class name, so errorMessage
                                // is non-blank after any error.
                                errorMessage = e.toString();
                            }
                        }
                        response = null;
                        notifyListener();
                    }
                });
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        Listener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("GetTreasureCardRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // With no error and no stored array, neither callback runs.
        if (errorMessage == null || errorMessage.length() <=0) {
            if (response != null) {
                try {
                    List<CardListApi.Card> rows = CardListApi.parseCards(response);
                    listener.onSuccess(rows);
                } catch (JSONException ex) {
                    listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                    // Cleared after a parse failure, so a repeated call reports nothing.
                    response = null;
                }
            }
        } else {
            listener.onError(errorMessage);
        }
    }
}
