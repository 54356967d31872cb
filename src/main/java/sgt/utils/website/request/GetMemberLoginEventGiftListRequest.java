/*
 * Posts two long flags to the GetMemberLoginEventGiftList endpoint and hands the parsed gift rows
 * to a caller-supplied Listener. send fills the POST parameters from the stored flags, builds the
 * URL from website.getValue(1) and passes the request to the shared communicator. The Volley
 * callbacks only record the reply or an error text in fields, then call notifyListener.
 * parserAndTellListener reads those fields: a non-blank errorMessage goes to onError, otherwise a
 * present reply is parsed by GiftListApi and goes to onSuccess, and a JSON parse failure goes to
 * onError.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GiftListApi;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Fetches the member's login-event gift list and hands the parsed rows to a weakly held Listener.
 * Call setParameter before send, because send reads the flag fields when it builds the
 * parameters.
 */
public final class GetMemberLoginEventGiftListRequest extends NativeRequest {
    public interface Listener {
        void onError(String errMsg);
        void onSuccess(List<GiftListApi.GiftItem> rows);
    }

    /**
     * Held weakly so this request does not keep the caller alive. Once the listener is collected,
     * parserAndTellListener logs a warning and drops the result.
     */
    private WeakReference<Listener> listenerRef = null;

    /**
     * Set by each send, and terminate cancels whichever request this last points to. It stays null
     * if send returned early.
     */
    private JsonObjectRequest request = null;
    /**
     * The callbacks write this field and errorMessage, and parserAndTellListener reads them. A
     * non-blank errorMessage takes precedence over any stored reply.
     */
    private JSONObject response = null;
    private String errorMessage = null;

    /**
     * Both flags stay 0 and are sent as 0 if setParameter is never called.
     */
    private long webLoginEventFlag = 0L;
    private long loginEventFlag = 0L;

    public GetMemberLoginEventGiftListRequest(Listener listener) {
        super(false);

        // Checked only when assertions are enabled. Otherwise a null listener yields a reference
        // whose get() returns null, so the result is later dropped with a warning.
        assert(listener != null) : "GetMemberLoginEventGiftListRequest Error construct parameter!!!";
        listenerRef = new WeakReference<Listener>(listener);
    }

    public void setParameter(long webLoginEventFlag, long loginEventFlag) {
        this.webLoginEventFlag = webLoginEventFlag;
        this.loginEventFlag = loginEventFlag;
    }

    /**
     * Does nothing before send, or after a send that returned early. Volley does not deliver a
     * response to a cancelled request, so the listener then hears nothing.
     */
    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        // Returns without notifying, so in this case the caller receives neither onSuccess nor
        // onError.
        if (website == null) {
            RemoteLogger.warn("website is not ready yet at GetMemberLoginEventGiftListRequest.send().");
            return;
        }

        HashMap<String, Object> stringParams = new HashMap<String, Object>();
        // putGiftFlags receives loginEventFlag before webLoginEventFlag, which is the reverse of
        // setParameter's argument order.
        GiftListApi.putGiftFlags(stringParams, loginEventFlag, webLoginEventFlag);

        String url = website.getValue(1) + "/MobileApp/GetMemberLoginEventGiftList";
        request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RemoteLogger.debug("GetMemberLoginEventGiftListRequest response :\n" +
                                response.toString());
                        GetMemberLoginEventGiftListRequest.this.response = response;
                        notifyListener();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // A blank message with an HTTP reply becomes, for example, "Http error
                        // code: 500". With no reply it becomes the error's own description.
                        errorMessage = e.getMessage();
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            if (e.networkResponse != null) {
                                errorMessage = "Http error code: " + e.networkResponse.statusCode;
                            } else {
                                errorMessage = e.toString();
                            }
                        }
                        // Drops any earlier reply so that only the error stays recorded for
                        // parserAndTellListener.
                        response = null;
                        notifyListener();
                    }
                },
                stringParams, // parameters
                null);
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        Listener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("GetMemberLoginEventGiftListRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // Null and empty both count as no error. With no error and no stored reply, neither
        // listener method is called.
        if (errorMessage == null || errorMessage.length() <=0) {
            if (response != null) {
                try {
                    List<GiftListApi.GiftItem> rows = GiftListApi.parseGiftList(response);
                    listener.onSuccess(rows);
                } catch (JSONException ex) {
                    listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                    // Cleared after a parse failure, so a later call on this object finds no reply
                    // and reports nothing.
                    response = null;
                }
            }
        } else {
            listener.onError(errorMessage);
        }
    }
}
