/*
 * Requests a random nickname from the GetRandomNickname endpoint and reports the result code,
 * message and name to a weakly held Listener. send builds the URL from website.getValue(1) and
 * passes the request to the shared communicator. The two callbacks are instance fields, and each
 * stores its outcome before calling notifyListener. A missing facade is also reported through
 * errorMessage and notifyListener, so the caller hears about it. parserAndTellListener sends a
 * non-blank error, an empty reply or a parse failure to onError, and sends a parsed ResultInfo to
 * onSuccess.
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
import sgt.utils.website.api.ResultApi;
import sgt.utils.website.internal.WebsiteServices;

public final class GetRandomNicknameRequest extends NativeRequest{

    public interface Listener {
        void onError(String errMsg);

        void onSuccess(int rc,String msg,String name);
    }

    // this is to hold the WeakReference to Listener, in the case the caller
    // is supposed to be destroyed.
    // We need to use WeakReference to avoid memory leaking.
    private WeakReference<Listener> listenerRef = null;

    // request object from Volley
    private JsonObjectRequest request = null;
    // the Json object when success
    private JSONObject response = null;
    // the error message when fail
    private String errorMessage = null;

    public GetRandomNicknameRequest(Listener l) {
        super(false);
        // Enforced only when assertions are enabled. A null listener otherwise makes
        // parserAndTellListener log a warning and return.
        assert(l != null) : "GetRandomNicknameRequest Error construct parameter!!!";
        listenerRef = new WeakReference<>(l);
    }

    /**
     * A send that failed for a missing facade never sets request, so there is nothing to cancel.
     */
    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // Reported through the same notify path as a network error, so the listener receives
            // this text through onError.
            errorMessage = "website is not ready yet at GetRandomNicknameRequest.send().";
            notifyListener();
            return;
        }

        String url = website.getValue(1) + "/MobileApp/GetRandomNickname";

        // Uses the overload without a parameter map.
        request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                successListener,
                errorListener);
        WebsiteServices.getCommunicator().sendRequest(request);

    }


    /**
     * Built as an instance-field initializer during construction, so it exists before send can run
     * even though it is declared below send.
     */
    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("GetRandomNicknameRequest response : \n" + response);
            GetRandomNicknameRequest.this.response = response;
            // Clearing the error lets this reply win over an error text left by an earlier send on
            // the same object.
            GetRandomNicknameRequest.this.errorMessage = null;
            // let's fire it
            notifyListener();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // With a blank message and no HTTP reply, errorMessage stays blank. The cleared
            // response then hits the empty-reply branch.
            errorMessage = error.getMessage();
            if (errorMessage == null || errorMessage.isEmpty()) {
                if (error.networkResponse != null) {
                    errorMessage = "Http error code: " + error.networkResponse.statusCode;
                }
            }
            response = null;
            // let's fire it
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {
        Listener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("GetRandomNicknameRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        if (errorMessage == null || errorMessage.length() <=0) {
            // no such error, than we can parse the response
            if (response == null || response.length() == 0) {
                listener.onError("GetRandomNicknameRequest reqeust has received an empty response.");
                return;
            }

            try {
                ResultApi.ResultInfo result = new ResultApi.ResultInfo();
                ResultApi.parseResult(response, result);
                // The result code is passed through as parsed, not checked.
                listener.onSuccess(result.resultCode,result.resultMsg,result.nickName );
            } catch (JSONException ex) {
                listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                // Cleared so that a later call reports an empty reply instead of parsing again.
                response = null;
            }

        } else {
            listener.onError(errorMessage);
        }
    }
}
