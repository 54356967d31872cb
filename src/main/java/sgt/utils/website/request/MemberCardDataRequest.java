/*
 * Requests member card data with a parameterless POST to the PrimeAppMemberCardData endpoint and
 * delivers a QuotaApi.QuotaResult, or an error text, to a weakly held MemberCardDataListener. send
 * queues the request, or records an error at once if the facade is missing. The Volley callbacks
 * store the JSON object or the error and call notifyListener. Each pass through
 * parserAndTellListener with a live listener ends in exactly one call, either onSuccess or
 * onError, because a null or key-less response is also reported as an error. terminate cancels the
 * queued request.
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
import sgt.utils.website.api.QuotaApi;
import sgt.utils.website.internal.WebsiteServices;

// PrimeAppMemberCardData 取得會員卡資料
public class MemberCardDataRequest extends NativeRequest {

    public interface MemberCardDataListener {
        public void onSuccess(QuotaApi.QuotaResult result);
        public void onError(String errorMessage);

    }

    private WeakReference<MemberCardDataListener>  listener = null;
    /**
     * Null before send, which makes terminate a no-op until a request exists.
     */
    private JsonObjectRequest request = null;

    private JSONObject response = null;
    private String errorMessage = null;

    public MemberCardDataRequest(MemberCardDataListener listener) {
        super( false );
        assert listener != null : "MemberCardDataRequest Error construct parameter!!!";

        this.listener = new WeakReference<MemberCardDataListener>( listener );
    }

    public void terminate() {
        if ( request != null )
            request.cancel();
    }

    // 取得會員卡資料
    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if ( website == null ) {
            // A missing facade is reported as an error text through notifyListener rather than
            // only being logged.
            errorMessage = "website is not ready yet at MemberCardDataRequest.send().";
            notifyListener();
            return;
        }

        String baseUrl = website.getValue(1);
        String url  = baseUrl +
                "/MobileApp/PrimeAppMemberCardData";

        request = new JsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest( request );
    }

    private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug( "MemberCardDataRequest response :\n" + response );

            MemberCardDataRequest.this.response = response;
            MemberCardDataRequest.this.notifyListener();
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // There is no toString fallback here. With no message and no network response,
            // errorMessage stays null or empty and response is cleared, so the empty-response
            // branch reports the failure instead.
            if ( errorMessage == null || errorMessage.isEmpty() ) {
                if ( error.networkResponse != null )
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }

            response = null;
            MemberCardDataRequest.this.notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        MemberCardDataListener listener = this.listener.get();
        if ( listener == null ) {
            RemoteLogger.warn("MemberCardDataRequest::parserAndTellListener listener no longer existed." );
            return;
        }

        // 如果有任何的錯誤用errorListener通知上層
        if ( errorMessage != null && errorMessage.length() > 0 ) {
            listener.onError( errorMessage );

        } else if ( response == null || response.length() == 0 ) {
            listener.onError( "MemberCardDataRequest reqeust has received an empty response." );

        } else {
            try {
                QuotaApi.QuotaResult result = new QuotaApi.QuotaResult();
                // parseQuota fills the result that was created just above; a JSONException from it
                // skips onSuccess.
                QuotaApi.parseQuota( response, result );
                listener.onSuccess( result );

            } catch (JSONException e) {
                listener.onError(
                        "got an exception during parsing json object in response:\n" +
                                response.toString()
                );

                // The bad body is quoted in the error text before the field is cleared.
                response = null;
            }
        }
    }
}
