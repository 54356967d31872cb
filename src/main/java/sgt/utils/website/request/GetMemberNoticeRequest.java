/*
 * Posts a request with no parameters to the MemberNotice endpoint and delivers the parsed notice
 * to a weakly held Listener. send builds the URL from website.getValue(1), registers callbacks
 * that store the reply or an error text and call notifyListener, and passes the request to the
 * shared communicator. parserAndTellListener reads those fields. It fills a fresh MemberNotice
 * through MemberNoticeApi for onSuccess. It reports onError for an error text, a missing reply or
 * a JSON parse failure.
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
import sgt.utils.website.api.MemberNoticeApi;
import sgt.utils.website.internal.WebsiteServices;

public final class GetMemberNoticeRequest extends NativeRequest {
    public interface Listener {
        void onError(String errMsg);
        void onSuccess(MemberNoticeApi.MemberNotice info);
    }
    /**
     * Held weakly, so a collected listener makes parserAndTellListener log a warning and return.
     */
    private WeakReference<Listener> listenerRef = null;

    /**
     * Stays null until send builds the request, so terminate does nothing before then.
     */
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public GetMemberNoticeRequest(Listener listener) {
        super(false);

        // Enforced only when assertions are enabled. Otherwise a null listener leads to the
        // warning branch in parserAndTellListener.
        assert(listener != null) : "GetLobbyInitRequest Error construct parameter!!!";
        listenerRef = new WeakReference<Listener>(listener);
    }

    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        // The listener is not told about this early return.
        if (website == null) {
            RemoteLogger.warn("website is not ready yet at GetMemberNoticeRequest.send().");
            return;
        }

        String url = website.getValue(1) + "/MobileApp/MemberNotice";

        request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RemoteLogger.debug("GetMemberNoticeRequest response :\n" +
                                response.toString());
                        GetMemberNoticeRequest.this.response = response;
                        notifyListener();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // When the message is blank and there is no HTTP reply, errorMessage stays
                        // null or empty. For example, a VolleyError with a null message and no
                        // networkResponse ends up in the no-response branch below and is reported
                        // as "request failed with no response".
                        errorMessage = e.getMessage();
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            if (e.networkResponse != null) {
                                errorMessage = "Http error code: " + e.networkResponse.statusCode;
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
            RemoteLogger.warn("GetMemberNoticeRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Null and empty both count as no error.
        if (errorMessage == null || errorMessage.length() <=0) {
            // A blank error with no response is reported as an error.
            if (response != null) {
                try {
                    // The notice object is created here and filled in place by parseMemberNotice.
                    MemberNoticeApi.MemberNotice info = new MemberNoticeApi.MemberNotice();
                    MemberNoticeApi.parseMemberNotice(response,info);
                    listener.onSuccess(info);
                } catch (JSONException ex) {
                    listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                    // Cleared after a parse failure, so a later call on this object takes the
                    // no-response branch.
                    response = null;
                }
            } else {
                listener.onError("request failed with no response");
            }
        } else {
            listener.onError(errorMessage);
        }
    }
}
