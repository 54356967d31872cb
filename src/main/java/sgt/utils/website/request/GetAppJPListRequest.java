package sgt.utils.website.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.AppJPListApi;
import sgt.utils.website.api.AppJPListApi.AppJPItem;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Requests the jackpot list for one app type and hands the parsed items or an error text to a
 * weakly held listener.
 */
public class GetAppJPListRequest extends NativeRequest {
	
	//------------------------------------------FIELDS----------------------------------
	private WeakReference<Listener> listenerRef = null;
	private JsonArrayRequest request = null;
	private JSONArray response = null;
	private String errorMessage = null;
	/**
	 * Sent through AppJPListApi.buildParams and still 0 unless setParameter was called.
	 */
	private int appType = 0;
	private Response.Listener<JSONArray> responseListener =
			new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					RemoteLogger.debug("GetAppJPListRequest response :\n" + response);
		        	// Stored before notifyListener because parserAndTellListener reads it.
		        	GetAppJPListRequest.this.response = response;
		        	notifyListener();
				}
			};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // A message-less error with status 503 becomes "Http error code: 503".
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Clears any earlier list so a failure is not delivered as items.
            response = null;
            notifyListener();
        }
    };

	//------------------------------------------METHODS----------------------------------
	/**
	 * <p>initialize a requester to get jackpot list data.</p>
	 * @param listener a listener which will be notified when we have result back.
	 */
	public GetAppJPListRequest(Listener listener) {
		super(false);
		assert(listener != null) : "GetAppJPListRequest Error construct parameter!!!";
		// Held weakly, so if the owner is collected before the reply, the result is logged and
		// dropped.
		listenerRef = new WeakReference<>(listener);
	}
	
	/**
     * <p>set some parameter required by this api.</p>
     * @param appType
     */
	public void setParameter(int appType) {
		this.appType = appType;
	}
	
	/** cancel the remote request if one was sent. */
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}
	
	/** send a request with the parameters that user had set up. */
	public void send() {
		// Returns without sending or notifying when the facade is not ready.
		if (WebsiteFacade.getInstance() == null) {
			RemoteLogger.warn("website is not ready yet at GetAppJPListRequest.send().");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		AppJPListApi.buildParams(params, appType);
		// Kept in the field so terminate() can cancel it.
		request = new JsonArrayRequest(Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetAppJPList",
                responseListener, errorListener, params, null);
		WebsiteServices.getCommunicator().sendRequest(request);
	}
	
	@Override
	protected void parserAndTellListener() {
		Listener listener = listenerRef.get();
		if (listener == null) {
			RemoteLogger.warn("GetAppJPListRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// An error text takes precedence.
		if (errorMessage != null && errorMessage.length() > 0) {
			listener.onError(errorMessage);
		} else if (response != null) {
			try {
				List<AppJPItem> items = AppJPListApi.parseList(response);
				listener.onAppJPListLoaded(items);
            } catch (JSONException e) {
                String desc = "got an exception during parsing json object in response:\n" + response.toString();
                listener.onError(desc);
                // Discards the body that failed to parse so it cannot be delivered later.
                response = null;
            }
		}
	}
	
	//--------------------------------------INNER TYPES-------------------------------------
	/** listener which is notified with the jackpot list returned from website. */
    public interface Listener {
        /**
         * <p>use received AppJPList.</p>
         * @param items the jackpot items.
         */
        void onAppJPListLoaded(List<AppJPItem> items);

        /**
         * <p>description of some error occurred.</p>
         * @param errorDesc the error description.
         */
        void onError(String errorDesc);
    }
}
