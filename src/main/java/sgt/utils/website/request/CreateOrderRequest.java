/*
 * Asks the website to create an in-app billing order. The caller sets an order id, and send builds
 * the parameters with SkuPayloadApi and posts them to the InAppBillingCreateOrder path. The
 * callbacks store the response or an error message before calling notifyListener.
 * parserAndTellListener then reports an error, an empty-response error, or the SkuPayloadResult
 * parsed from the response to a weakly held listener.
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
import sgt.utils.website.api.SkuPayloadApi;
import sgt.utils.website.internal.WebsiteServices;

public class CreateOrderRequest extends NativeRequest {

	/**
	 * Weak, so a collected listener means the outcome is dropped with a warning.
	 */
	private WeakReference<CreateOrderListener> listenerRef = null;

	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;

	private String orderId = null;

	public interface CreateOrderListener {
		void onResult(final SkuPayloadApi.SkuPayloadResult result);
		void onError(final String error);
	}

	public CreateOrderRequest(CreateOrderListener listener) {
		super(false);

		assert(null != listener) : "CreateOrderRequest Error construct parameter!!!";
		listenerRef = new WeakReference<CreateOrderRequest.CreateOrderListener>(listener);

	}

	/**
	 * Cancels only if send built a request.
	 */
	public void terminate() {

		if (null != request) {
			request.cancel();
		}
	}

	/**
	 * Read by send when it builds the parameters, so it must be set first; if never set the order
	 * id stays null.
	 */
	public void setParameter(final String orderId) {
		this.orderId = orderId;
	}

	public void send() {

		if (null == WebsiteFacade.getInstance()) {
			errorMessage = "website is not ready yet at CreateOrderRequest.send().";
			notifyListener();
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			SkuPayloadApi.buildParams(params, orderId);
			request = new JsonObjectRequest(1,
					WebsiteFacade.getInstance().getValue(1) + "/MobileApp/InAppBillingCreateOrder",
					responseListener,
					errorListener,
					params, null);
			WebsiteServices.getCommunicator().sendRequest(request);
		}
	}

	com.android.volley.Response.Listener<JSONObject> responseListener
            = new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {

            RemoteLogger.debug("CreateOrderRequest response : \n" + response);

            CreateOrderRequest.this.response = response;
            // Clearing an earlier error lets this response be reported, since the error message is
            // checked first.
            errorMessage = null;

            notifyListener();
        }
    };

    com.android.volley.Response.ErrorListener errorListener
            = new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            errorMessage = error.getMessage();

            // A reply with status 404 and no Volley message, for example, becomes "Http error
            // code: 404"; with no reply either, the listener gets the empty-response error.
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

		CreateOrderListener createOrderListener = listenerRef.get();
		if (null == createOrderListener) {
			RemoteLogger
					.warn("CreateOrderRequest::parserAndTellListener listener no longer existed.");
			return;
		} else if (null != errorMessage && errorMessage.length() > 0) {
			createOrderListener.onError(errorMessage);
		} else if (null == response || response.length() == 0) {
			createOrderListener
					.onError("CreateOrderRequest reqeust has received an empty response.");
		} else {
			try {
				SkuPayloadApi.SkuPayloadResult result = new SkuPayloadApi.SkuPayloadResult();
                SkuPayloadApi.parseResponse(response, result);
				createOrderListener.onResult(result);
			} catch (JSONException e) {
				// Only the exception's own message goes to the listener, not the response text.
				createOrderListener.onError(e.getMessage());
			}
		}
	}
}
