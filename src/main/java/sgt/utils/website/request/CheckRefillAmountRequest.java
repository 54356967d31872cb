/*
 * Asks the website for a refill amount by posting to the CheckRefillAmount path with no
 * parameters, then reports a result code, a message and an amount to a weakly held listener.
 * Volley callbacks store the JSON response or an error message and call notifyListener.
 * parserAndTellListener reads that state, reports an error or an empty response as such, and
 * otherwise parses the response with BalanceApi.
 */
package sgt.utils.website.request;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.BalanceApi;
import sgt.utils.website.internal.WebsiteServices;

public class CheckRefillAmountRequest extends NativeRequest {

    /**
     * Weak, so the request does not keep the listener alive; a collected listener means the result
     * is dropped with a warning.
     */
    private WeakReference<CheckRefillAmountListener> listenerRef = null;

    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    public interface CheckRefillAmountListener {

        /**
         * vipAmount receives the balance field of the parsed BalanceResult.
         */
        void onResult(int resultCode, String resultMsg, int vipAmount);

        void onError(String error);
    }

    public CheckRefillAmountRequest(CheckRefillAmountListener listener) {
        super(false);

        assert (null != listener) : "CheckRefillAmountRequest Error construct parameter!!!";
        listenerRef = new WeakReference<CheckRefillAmountRequest.CheckRefillAmountListener>(
                listener);
    }

    /**
     * Cancels only if send built a request; before send, or when the facade was missing, there is
     * nothing to cancel.
     */
    public void terminate() {

        if (null != request) {
            request.cancel();
        }
    }

    public void send() {

        if (null == WebsiteFacade.getInstance()) {
            errorMessage = "website is not ready yet at CheckRefillAmountRequest.send().";
            notifyListener();
        } else {
            request = new JsonObjectRequest(1, WebsiteFacade
                    .getInstance().getValue(1) + "/MobileApp/CheckRefillAmount", responseListener,
                    errorListener);
            WebsiteServices.getCommunicator().sendRequest(request);
        }
    }

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {

            RemoteLogger
                    .debug("CheckRefillAmountRequest response :\n" + response);

            CheckRefillAmountRequest.this.response = response;

            notifyListener();
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            errorMessage = error.getMessage();

            // When Volley gives no message but a server reply exists, the status becomes the text,
            // for example "Http error code: 404". With neither, the message stays empty and the
            // listener gets the empty-response error.
            if ((null == errorMessage || errorMessage.isEmpty())
                    && null != error.networkResponse) {
                errorMessage = "Http error code: "
                        + error.networkResponse.statusCode;
            }

            response = null;
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {

        CheckRefillAmountListener checkRefillAmountListener = listenerRef
                .get();
        if (null == checkRefillAmountListener) {
            RemoteLogger
                    .warn("CheckRefillAmountRequest::parserAndTellListener listener no longer existed.");
            return;
        } else if (null != errorMessage && errorMessage.length() > 0) {
            checkRefillAmountListener.onError(errorMessage);
        } else if (null == response || response.length() == 0) {
            checkRefillAmountListener
                    .onError("CheckRefillAmountRequest reqeust has received an empty response.");
        } else {
            try {
                BalanceApi.BalanceResult result = new BalanceApi.BalanceResult();
                BalanceApi.parseResponse(response, result);
                // The three BalanceResult fields are passed separately, resultCode, resultMsg and
                // balance, in that order.
                checkRefillAmountListener.onResult(result.resultCode, result.resultMsg, result.balance);
            } catch (JSONException e) {
                // On a parse failure the error text carries the whole response, and the stored
                // response is then cleared.
                checkRefillAmountListener
                        .onError("got an exception during parsing json object in response:\n"
                                + response.toString());
                response = null;
            }

        }
    }
}
