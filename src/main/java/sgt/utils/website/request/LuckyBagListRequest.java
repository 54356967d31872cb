/*
 * Fetches the lucky bag list with a parameterless POST to the LuckyBagList endpoint, which replies
 * with a JSON array, and passes the events that EventListApi parses to a weakly held
 * LuckyBagListListener. send builds and queues the request. The Volley callbacks record either the
 * array or an error text and then call notifyListener. parserAndTellListener converts that stored
 * state into onSuccess or onError. terminate cancels a request that has already been sent.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.EventListApi;
import sgt.utils.website.api.EventListApi.Event;
import sgt.utils.website.internal.WebsiteServices;

// LuckyBagList 取得福袋清單
public class LuckyBagListRequest extends NativeRequest {

    public interface LuckyBagListListener {
        public void onSuccess(List<Event> events);
        public void onError(String errorMessage);
    }

    /**
     * Weak so that a discarded caller can be collected; any result that arrives after that is only
     * logged.
     */
    private WeakReference<LuckyBagListRequest.LuckyBagListListener>  listener = null;
    /**
     * Null until send queues a request, so calling terminate before send does nothing.
     */
    private JsonArrayRequest request = null;

    private JSONArray response = null;
    private String errorMessage = null;

    public LuckyBagListRequest(LuckyBagListListener listener) {
        super( false );
        assert listener != null : "LuckyBagListRequest Error construct parameter!!!";

        this.listener = new WeakReference<LuckyBagListListener>( listener );
    }

    public void terminate() {
        if ( request != null )
            request.cancel();
    }


    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        // When the facade is missing, only a warning is logged and the listener gets no callback.
        if ( website == null ) {
            RemoteLogger.warn( "website is not ready yet at LuckyBagListRequest.send()." );
            return;
        }

        String baseUrl = website.getValue(1);
        String url  = baseUrl +
                "/MobileApp/LuckyBagList";

        // This endpoint answers with an array, which is why the request, callback and response
        // field all use JSONArray.
        request = new JsonArrayRequest(Request.Method.POST, url, responseListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest( request );
    }

    private Listener<JSONArray> responseListener = new Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            RemoteLogger.debug( "LuckyBagListRequest response :\n" + response );

            LuckyBagListRequest.this.response = response;
            LuckyBagListRequest.this.notifyListener();
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Fallback order is the Volley message, then the HTTP status (a 404 gives "Http error
            // code: 404"), then error.toString().
            if ( errorMessage == null || errorMessage.isEmpty() ) {
                if ( error.networkResponse != null )
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                else
                    errorMessage = error.toString();
            }

            // The earlier array is dropped so that the success branch never runs on stale data.
            response = null;
            LuckyBagListRequest.this.notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        LuckyBagListRequest.LuckyBagListListener listener = this.listener.get();
        if ( listener == null ) {
            RemoteLogger.warn("LuckyBagListRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // 如果有任何的錯誤用errorListener通知上層
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );

        } else if ( response != null ) {
            try {
                // parseEvents converts the whole array, and a JSONException from it means
                // onSuccess is skipped.
                List<Event> list = EventListApi.parseEvents(response);

                listener.onSuccess( list );

            } catch (JSONException e) {
                listener.onError(
                        "got an exception during parsing json object in response:\n" +
                                response.toString()
                );

                // The failing array has already been sent in the error text before it is
                // discarded.
                response = null;
            }
        }
    }
}
