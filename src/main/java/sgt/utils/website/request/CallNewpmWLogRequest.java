/*
 * Sends one log entry, made of a type and a content string, to the website's CallNewpmWLog path
 * through the shared communicator and reports whether the server result was OK. Call setParameter
 * first, then send. send builds the params with OrderApi and queues a JsonObjectRequest. Each
 * Volley callback stores either response or error and clears the other, then calls notifyListener.
 * Because the request was built with false, notifyListener runs parserAndTellListener. The
 * listener is held weakly, so a reply that arrives after the listener is gone is only logged.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.OrderApi;
import sgt.utils.website.internal.WebsiteServices;

public class CallNewpmWLogRequest extends NativeRequest{
    /**
     * Weak reference: this request does not keep the listener alive, so parserAndTellListener
     * checks get() for null before any callback.
     */
    private WeakReference<CallNewpmWLogListener> listenerRef = null;

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String error = null;
    private String logType = null;
    private String logContent = null;
    com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>(){
        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("CallNewpmWLogRequest response : \n" + response);
            CallNewpmWLogRequest.this.response = response;
            error = null;
            notifyListener();
        }
    };

    com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError e) {
            error = e.getMessage();
            // Without a message, the HTTP status is used when there is one, for example "Http
            // error code: 404". With neither, error stays null or empty, and parserAndTellListener
            // then treats it as no error.
            if ((error == null || error.isEmpty()) && e.networkResponse != null) {
                error = "Http error code: " + e.networkResponse.statusCode;
            }
            // Clearing response here means that, after an error, parserAndTellListener cannot
            // report a reply from an earlier send.
            response = null;
            notifyListener();
        }
    };

    public CallNewpmWLogRequest(CallNewpmWLogListener listener){
        // false selects the Java path in NativeRequest: notifyListener calls parserAndTellListener
        // directly.
        super(false);
        assert listener != null : "CallNewpmWLogRequest Error construct parameter!!!";
        this.listenerRef = new WeakReference<CallNewpmWLogListener>(listener);
    }

    /**
     * Cancels only the request built by the latest send; before any send it does nothing.
     */
    public void terminate(){
        if(request != null) {
            request.cancel();
        }
    }

    public void setParameter(String logType, String logContent){
        this.logType = logType;
        this.logContent = logContent;
    }

    public void send(){
        // With no facade, nothing is sent and the failure is reported at once, on the calling
        // thread, through notifyListener.
        if(WebsiteFacade.getInstance() == null){
            error = "website is not ready yet at CallNewpmWLogRequest.send().";
            notifyListener();
        }else {
            final HashMap<String, Object> params = new HashMap<String, Object>();
            // logType and logContent are used as last set by setParameter; before any setParameter
            // call both are null.
            OrderApi.buildParams(params, logType, logContent);

            request = new JsonObjectRequest(
                    1,
                    WebsiteFacade.getInstance().getValue(1) + "/MobileApp/CallNewpmWLog",
                    responseListener,
                    errorListener,
                    params,
                    null
            );
            WebsiteServices.getCommunicator().sendRequest(request);
        }
    }

    @Override
    protected void parserAndTellListener() {
        CallNewpmWLogListener listener = listenerRef.get();
        if (listener == null){
            RemoteLogger.warn("CallNewpmWLogRequest::parserAndTellListener listener no longer existed.");
        }else if(error != null && error.length()>0){
            listener.onFailure(error);
        }else{
            try {
                // With no error and a null response, onFailure is called.
                if(response != null)
                    listener.onSuccess(OrderApi.isResultOk(response));
                else
                    listener.onFailure("CallNewpmWLogRequest: no response received.");
            }catch (JSONException e1){
                // A result that OrderApi cannot read reaches the listener as a failure carrying
                // the parser's message.
                listener.onFailure(e1.getMessage());
            }

        }
    }

    public interface CallNewpmWLogListener {
        void onSuccess(final boolean bool);
        void onFailure(final String message);
    }


}
