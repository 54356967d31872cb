/*
 * Posts to the member GetPayGameLogDate endpoint and reports the server's result code and
 * pay-game-log end date to a weakly held Listener. send builds the URL from website.getValue(1)
 * and hands the request to the shared communicator. The Volley callbacks store either the reply or
 * an error text and then call notifyListener. parserAndTellListener checks those fields in order:
 * a non-blank error, then an empty reply, then the parse through PayLogApi. Each failure becomes
 * onError, and only a successful parse reaches onSuccess.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.PayLogApi;
import sgt.utils.website.internal.WebsiteServices;

public final class GetPayGameLogDateRequest extends NativeRequest {
    public interface Listener {
        void onError(String errMsg);

        /**
         * errorcode is the parsed result code, passed through unchecked. Only transport,
         * empty-reply and parse failures use onError.
         */
        void onSuccess(int errorcode, String payGameLogEndDate);
    }

    // custom internal variables
    private WeakReference<Listener> listenerRef = null;
    /**
     * Stays null if send returned early, and terminate then does nothing.
     */
    private JsonObjectRequest request = null;
    private JSONObject response = null;

    private String errorMessage = null;

    public GetPayGameLogDateRequest(Listener listener) {
        super(false);

        // Active only with assertions enabled. Otherwise a null listener just makes every result
        // be dropped with a warning.
        assert(listener != null) : "GetPayGameLogDateRequest Error construct parameter!!!";
        listenerRef = new WeakReference<Listener>(listener);
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // Logs and returns without calling the listener.
            RemoteLogger.warn("website is not ready yet at GetPayGameLogDateRequest.send().");
            return;
        }

        // url + path
        String url = website.getValue(1)+ "/MobileApp/member/GetPayGameLogDate";
        request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new Response.Listener <JSONObject>() {
                    @Override
                    public void onResponse (JSONObject response) {
                        RemoteLogger.debug("GetPayGameLogDateRequest response : \n" + response);
                        GetPayGameLogDateRequest.this.response = response;
                        notifyListener();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // If the message is blank and there is no HTTP reply, errorMessage stays
                        // blank. parserAndTellListener then treats the cleared response as an
                        // empty reply and reports that through onError.
                        errorMessage = error.getMessage();
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            if (error.networkResponse != null) {
                                errorMessage = "Http error code: " + error.networkResponse.statusCode;
                            }
                        }
                        response = null;
                        notifyListener();
                    }
                },
                null,
                null);

        // send to server
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        Listener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("GetPayGameLogDateRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage == null || errorMessage.length() <=0) {
            // no such error, than we can parse the response
            if (response == null || response.length() == 0) {
                listener.onError("MobileLockAuthenticateRequest has received an empty response.");
                return;
            }

            // try to parse the reply to the pay game log date
            try {
                // The result holder is created here and filled in place by parsePayLog.
                PayLogApi.PayLogResult result = new PayLogApi.PayLogResult();
                PayLogApi.parsePayLog(response, result);
                listener.onSuccess(result.resultCode, result.payGameLogEndDate);
            } catch (JSONException ex) {
                // This report carries the exception text rather than the raw reply.
                listener.onError("got an exception during parsing register result from a json string -\n" +
                        ex.getMessage());
            }
        } else {
            listener.onError(errorMessage);
        }
    }
}
