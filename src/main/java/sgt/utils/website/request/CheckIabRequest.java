/*
 * Checks an in-app purchase with the website. The caller sets the product id, purchase data and
 * signature, then calls send, which posts them to the InAppBillingCheck path through the shared
 * communicator. The Volley callbacks store either the JSON response or an error message on the
 * instance and call notifyListener. parserAndTellListener then reads that stored state and reports
 * to the weakly held listener, parsing a non-empty response into a SignedResult. Each callback
 * overwrites the other's field, so only one outcome is kept at a time.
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
import sgt.utils.website.api.SignedPayloadApi;
import sgt.utils.website.internal.WebsiteServices;

public class CheckIabRequest extends NativeRequest {

	/**
	 * The same value picks both the parameter layout in SignedPayloadApi.buildParams and the
	 * website address read through getValue, so changing it changes both.
	 */
	final private int requestType = 1;
	/**
	 * Held weakly so a pending request does not keep its listener alive; if the listener has been
	 * collected, the result is dropped with a warning.
	 */
	private WeakReference<CheckIabListener> listenerRef = null;

	private JsonObjectRequest iabRequest = null;
	private JSONObject response = null;
	private String errorMessage = null;

	private String productId= null;
    private String purchaseData = null;
    private String signature = null;

	public interface CheckIabListener {
		void onResult(final SignedPayloadApi.SignedResult result);
		void onError(final String error);
	}

	public CheckIabRequest(CheckIabListener listener) {
		super(false);

		assert(null != listener) : "CheckIabRequest Error construct parameter!!!";
		listenerRef = new WeakReference<CheckIabRequest.CheckIabListener>(listener);

	}

	/**
	 * Cancels only if send built a request; before send, or after send found no website facade,
	 * there is nothing to cancel.
	 */
	public void terminate() {

		if (null != iabRequest) {
			iabRequest.cancel();
		}
	}

    /**
     * Must be called before send, because send reads these fields when it builds the parameters;
     * values never set stay null.
     */
    public void setParameter(final String productId,
                             final String purchaseData,
                             final String signature) {

        this.productId = productId;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

	public void send() {

		if (null == WebsiteFacade.getInstance()) {
			errorMessage = "website is not ready yet at CheckIabRequest.send().";
			notifyListener();
		} else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            SignedPayloadApi.buildParams(params, requestType, productId,
                    purchaseData, signature);
            iabRequest = new JsonObjectRequest(1,
                    WebsiteFacade.getInstance().getValue(requestType) + "/MobileApp/InAppBillingCheck",
                    responseListener,
                    errorListener,
                    params, null);
            WebsiteServices.getCommunicator().sendRequest(iabRequest);
		}
	}

    com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {

            RemoteLogger.debug("CheckIabRequest response : \n" + response);

            CheckIabRequest.this.response = response;
            // Clearing an earlier error lets this response be reported, because
            // parserAndTellListener checks the error message before the response.
            errorMessage = null;

            notifyListener();
        }
    };

    com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            errorMessage = error.getMessage();

            // When Volley gives no message but a server reply exists, the status becomes the text,
            // for example a 500 reply gives "Http error code: 500". With neither, the message
            // stays empty and the response is null, so the listener gets the empty-response error
            // instead.
            if ((null == errorMessage || errorMessage.isEmpty())
                    && null != error.networkResponse) {
                errorMessage = "Http error code: " +  error.networkResponse.statusCode;
            }

            response = null;
            notifyListener();
        }
    };

    @Override
    protected void parserAndTellListener() {

        CheckIabListener checkIabListener = listenerRef.get();
        if (null == checkIabListener) {
            RemoteLogger
                    .warn("CheckIabRequest::parserAndTellListener listener no longer existed.");
            return;
        } else if (null != errorMessage && errorMessage.length() > 0) {
            checkIabListener.onError(errorMessage);
        } else if (null == response || response.length() == 0) {
            checkIabListener
                    .onError("CheckIabRequest reqeust has received an empty response.");
        } else {
            try {
                SignedPayloadApi.SignedResult result = new SignedPayloadApi.SignedResult();
                SignedPayloadApi.parseResponse(response, result);
                checkIabListener.onResult(result);
            } catch (JSONException e) {
                checkIabListener.onError(e.getMessage());
            }
        }
    }
}
