/*
 * Fetches the zone list with a parameterless POST to GetZoneList, which replies with a JSON array,
 * and passes the CityInfo list that CityListApi parses to a weakly held ZoneListListener. send
 * builds and queues the request, or logs a warning and stops when the facade is missing. The
 * Volley callbacks store the array or an error text and call notifyListener. parserAndTellListener
 * then calls onError or onSuccess from that stored state. terminate cancels a request that is
 * already queued.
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
import sgt.utils.website.api.CityListApi;
import sgt.utils.website.api.CityListApi.CityInfo;
import sgt.utils.website.internal.WebsiteServices;

// GetZoneList 取得區域清單
public class ZoneListRequest extends NativeRequest {

    public interface ZoneListListener {
        public void onSuccess(List<CityInfo> cityInfos);
        public void onError(String errorMessage);
    }

    /**
     * Weakly held so that a discarded caller can be collected; late results are then only logged.
     */
    private WeakReference<ZoneListRequest.ZoneListListener>  listener = null;
    /**
     * Null until send, so terminate before send does nothing.
     */
    private JsonArrayRequest request = null;

    private JSONArray response = null;
    private String errorMessage = null;

    public ZoneListRequest(ZoneListListener listener) {
        super( false );
        assert listener != null : "GetZoneListRequest Error construct parameter!!!";

        this.listener = new WeakReference<ZoneListListener>( listener );
    }

    public void terminate() {
        if ( request != null )
            request.cancel();
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if ( website == null ) {
            // No callback reaches the listener when the facade is missing.
            RemoteLogger.warn( "website is not ready yet at GetZoneListRequest.send()." );
            return;
        }
        String baseUrl = website.getValue(1);
        String url  = baseUrl +
                "/MobileApp/GetZoneList";

        // The array-typed request matches the JSONArray response field and callback.
        request = new JsonArrayRequest(Request.Method.POST, url, responseListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest( request );
    }

    private Listener<JSONArray> responseListener = new Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            RemoteLogger.debug( "GetZoneListRequest response :\n" + response );

            ZoneListRequest.this.response = response;
            ZoneListRequest.this.notifyListener();
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // The Volley message is used first, then the HTTP status text (a 500 gives "Http error
            // code: 500"), then error.toString().
            if ( errorMessage == null || errorMessage.isEmpty() ) {
                if ( error.networkResponse != null )
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                else
                    errorMessage = error.toString();
            }

            // Cleared so that an earlier array cannot be reported after this failure.
            response = null;
            ZoneListRequest.this.notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        ZoneListRequest.ZoneListListener listener = this.listener.get();
        if ( listener == null ) {
            RemoteLogger.warn("GetZoneListRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // 如果有任何的錯誤用errorListener通知上層
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );

        } else if ( response != null ) {
            try {
                // CityListApi.parseCities returns the list directly instead of filling a result
                // object; a JSONException skips onSuccess.
                List<CityInfo> result = CityListApi.parseCities( response );

                listener.onSuccess( result );

            } catch (JSONException e) {
                listener.onError(
                        "got an exception during parsing json object in response:\n" +
                                response.toString()
                );

                // The failing array is quoted in onError before it is discarded.
                response = null;
            }
        }
    }
}
