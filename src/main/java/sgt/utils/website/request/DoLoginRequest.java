/*
 * Posts a device id and token to the app-token login action and parses the login result. For any
 * login type except 2, it may replace the base address that every send here reads through
 * website.getValue(1). The Volley callbacks store the response or an error message and call
 * notifyListener. parserAndTellListener reads them, parses with LoginApi using the loginType given
 * at construction, applies the server address, calls WebsiteFacade's sync and only then tells the
 * listener. setParameter must run before send, or both parameters go out as null.
 */
package sgt.utils.website.request;

import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.LoginApi;
import sgt.utils.website.internal.WebsiteServices;

public class DoLoginRequest extends NativeRequest {
    public DoLoginRequest(DoLoginListener listener, int loginType) {
        super(false);
        // This is only checked when assertions are enabled.
        assert (listener != null) : "DoLoginRequest Error construct parameter!!!";
        // The listener is held weakly; if it has been collected by the time a reply arrives, the
        // result is only logged.
        listenerRef = new WeakReference<>(listener);
        this.loginType = loginType;
    }

    public interface DoLoginListener {
        void onSuccess(LoginApi.LoginResult result);
        void onError(String error);
    }

    private JsonObjectRequest currentRequest = null;
    private WeakReference<DoLoginListener> listenerRef = null;
    private String deviceId = null;
    private String token = null;
    private JSONObject response = null;
    private String errorMessage = null;
    private boolean loggedIn = false;
    /**
     * Passed to parseLogin, and also decides whether applyServerUrl runs; the value 2 skips it.
     */
    private int loginType = 0;

    public void setParameter(String deviceId, String token) {
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    protected void parserAndTellListener() {
        DoLoginListener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("AppTokenLoginRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // A non-empty errorMessage is reported first, ahead of any stored response.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if( response == null || response.length() == 0) {
            listener.onError("DoLoginRequest has received an empty response.");
        }
        else
        {
            try {
                LoginApi.LoginResult result = new LoginApi.LoginResult();
                LoginApi.parseLogin(response, result, loginType);
                // Login type 2 keeps the current base address; any other type may switch it.
                if (loginType != 2) {
                    applyServerUrl(result);
                }
                // Runs after any address change and before onSuccess, so the listener is told
                // last.
                WebsiteFacade.getInstance().sync();
                listener.onSuccess(result);
            } catch (JSONException err) {
                listener.onError("got an exception during parsing register result from a json string -\n" + err.getMessage());
            }
        }
    }

    // On a successful login, switch the backend address to the one the server returned if it is an https one.
    private void applyServerUrl(LoginApi.LoginResult result) {
        // The https test uses contains, so it matches anywhere in the string, not only in the
        // scheme. The address is written to slot 1, the same slot send prefixes to its action, so
        // later requests go to the new host.
        if (result.resultCode == 1) {
            RuntimeException remoteException;
            try {
                remoteException = null;
                WebsiteFacade instance = WebsiteFacade.getInstance();
                if (!result.dataInfoUrl.isEmpty()) {
                    if (result.dataInfoUrl.contains("https")) {
                        instance.setValue(1, result.dataInfoUrl);
                    }
                }
                remoteException = null;
            } catch (RuntimeException e) {
                remoteException = e;
            }

            if (remoteException != null) {
                remoteException.printStackTrace();
            }
        }
    }

    public void terminate() {
        if( currentRequest != null)
            currentRequest.cancel();
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // A missing facade is only logged; the listener gets no callback.
            RemoteLogger.warn("website is not ready yet at " + "AppTokenLoginRequest" + ".send().");
            return;
        }

        final String action = "/MobileApp/AppTokenLogin";
        HashMap<String, Object> params = new HashMap<>();
        // Uses whatever setParameter stored; both values are null if it was never called.
        LoginApi.putLoginParams(params, token, deviceId);
        // Kept in currentRequest so terminate can cancel it.
        currentRequest = new JsonObjectRequest(Request.Method.POST, website.getValue(1) + action,
                successListener, errorListener, params, null);
        WebsiteServices.getCommunicator().sendRequest(currentRequest);
    }

    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("DoLoginRequest response : \n" + response );
            DoLoginRequest.this.response = response;
            notifyListener();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError err) {
            errorMessage = err.getMessage();
            // For example, a 500 reply with no message yields "Http error code: 500".
            if ((errorMessage == null || errorMessage.isEmpty()) && err.networkResponse != null )
                errorMessage = "Http error code: " + err.networkResponse.statusCode;

            // Clearing response makes parserAndTellListener report errorMessage, or the
            // empty-response error if errorMessage is still empty.
            response = null;
            notifyListener();
        }
    };
}
