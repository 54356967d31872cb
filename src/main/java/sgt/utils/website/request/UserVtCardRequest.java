/*
 * Fetches the VT cards the member holds with a parameterless POST to GetUserVTCard, parses the
 * reply with ItemListApi, and passes the result code, message and item list to a weakly held
 * UserVtCardListener, or an error text through onError. send queues the request, or just logs when
 * the facade is missing. The success callback stores the response and clears errorMessage, while
 * the error callback does the reverse; both then call notifyListener. parserAndTellListener reads
 * those two fields to choose the callback. terminate cancels the request once it exists.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ItemListApi;
import sgt.utils.website.api.ItemTransferApi;
import sgt.utils.website.internal.WebsiteServices;

// GetUserVTCard 取得會員持有的VT卡
public class UserVtCardRequest extends NativeRequest {

    public interface UserVtCardListener {
        public void onSuccess(int resultCode, String resultMessage, List<ItemTransferApi.TransferItem> items);
        public void onError(String errorMessage);
    }

    /**
     * Weakly held, so results for a caller that has gone away are dropped with a warning.
     */
    private WeakReference<UserVtCardListener>  listener = null;
    /**
     * Null until send, so terminate before send has no effect.
     */
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String errorMessage = null;

    public UserVtCardRequest(UserVtCardListener listener) {
        super( false );
        assert listener != null : "GetUserVTCardRequest Error construct parameter!!!";

        this.listener = new WeakReference<UserVtCardListener>( listener );
    }

    public void terminate() {
        if ( request != null )
            request.cancel();
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if ( website == null ) {
            // The listener receives nothing in this case, only the log entry.
            RemoteLogger.warn( "website is not ready yet at GetUserVTCardRequest.send()." );
            return;
        }
        String baseUrl = website.getValue(1);
        String url  = baseUrl +
                "/MobileApp/GetUserVTCard";

        // No parameters are given, so the server decides whose cards to return.
        request = new JsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest( request );
    }

    private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug( "GetUserVTCardRequest response :\n" + response );

            UserVtCardRequest.this.response = response;
            // Clearing the error text here means a later successful response on the same object
            // reaches the success branch even if an earlier failure set errorMessage.
            UserVtCardRequest.this.errorMessage = null;
            UserVtCardRequest.this.notifyListener();
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Volley may supply no message, so fall back to the HTTP status, e.g. "Http error
            // code: 404". With neither, the error's own description is used.
            errorMessage = error.getMessage();
            if ( errorMessage == null || errorMessage.isEmpty() ) {
                if ( error.networkResponse != null )
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                else
                    errorMessage = error.toString();
            }

            // Setting response to null keeps an older body from being parsed after this failure.
            response = null;
            UserVtCardRequest.this.notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        UserVtCardRequest.UserVtCardListener listener = this.listener.get();
        if ( listener == null ) {
            RemoteLogger.warn("GetUserVTCardRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // 如果有任何的錯誤用errorListener通知上層
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );

        } else if ( response != null ) {
            // This is reached only when there is no error text.
            try {
                ItemListApi.ItemListResult result = new ItemListApi.ItemListResult();
                // ItemListApi.parseItemList fills the result, and its code, message and items are
                // then passed to onSuccess.
                ItemListApi.parseItemList( response, result );
                listener.onSuccess( result.resultCode, result.resultMessage, result.items );

            } catch (JSONException e) {
                listener.onError(
                        "got an exception during parsing json object in response:\n" +
                                response.toString()
                );

                // The unparseable body is included in the message before it is cleared.
                response = null;
            }
        }
    }
}
