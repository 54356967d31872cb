package sgt.utils.website.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.BetRecordApi;
import sgt.utils.website.api.BetRecordApi.BetRecord;
import sgt.utils.website.api.BetRecordApi.BetRecordResult;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Posts the bet-history query and reports either the parsed records or an error text to a weakly
 * held listener. Each instance keeps one result at a time.
 */
public class GameRecordRequest extends NativeRequest {
	
	//------------------------------------------FIELDS----------------------------------
	private WeakReference<Listener> listenerRef = null;
	/**
	 * Set only by send(). It stays null if send() returned early, and terminate() relies on that.
	 */
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	private int gameId = 0;
	private int month = 0;
	private String startDate = null;
	private String endDate = null;
	private int pageIndex = 0;
	private int pageSize = 0;
	private Response.Listener<JSONObject> responseListener =
			new Response.Listener<JSONObject>() {
                @Override
				public void onResponse(JSONObject response) {
					RemoteLogger.debug("GameRecordRequest response :\n" + response);
		        	// Must be stored before notifyListener, because parserAndTellListener reads
		        	// this field.
		        	GameRecordRequest.this.response = response;
		        	notifyListener();
				}
			};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Falls back to the status code when Volley gives no message, so a bare 404 becomes
            // "Http error code: 404". With neither, the error's own description is used, so a
            // callback always follows.
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            } else if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Clears any earlier body so this failure cannot be reported as loaded records.
            response = null;
            notifyListener();
        }
    };

	//------------------------------------------METHODS----------------------------------
	/**
	 * <p>initialize a requester to get game history data.</p>
	 * @param listener a listener which will be notified when we have result back.
	 */
	public GameRecordRequest(Listener listener) {
		super(false);
		// Assertions are normally off on Android. A null listener then only produces the "no
		// longer existed" warning later.
		assert(listener != null) : "GameRecordRequest Error construct parameter!!!";
		// Held weakly so a pending request does not keep its owner alive. Once the owner is
		// collected, the result is dropped.
		listenerRef = new WeakReference<>(listener);
	}
	
	/** cancel the remote request if one was sent. */
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}
	
	/**
     * <p>set some parameter required by this api.</p>
     */
	public void setParameter(int gameId, int month, String startDate, String endDate, int pageIndex, int pageSize) {
		// Values are only stored here and read by send(), so call this first. Unset fields go out
		// as zero or null.
		this.gameId = gameId;
		this.month = month;
		this.startDate = startDate;
		this.endDate = endDate;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	
	/** send a request with the parameters that user had set up. */
	public void send() {
		// Without the facade there is no base URL, so nothing is sent and the listener is never
		// called.
		if (WebsiteFacade.getInstance() == null) {
			RemoteLogger.warn("website is not ready yet at GameRecordRequest.send().");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		BetRecordApi.buildParams(params, gameId, month, startDate, endDate,
				pageIndex, pageSize);
		request = new JsonObjectRequest(Method.POST,
                WebsiteFacade.getInstance().getValue(1) + "/MobileApp/member/GetGameHistoryData",
                responseListener, errorListener, params, null);
		WebsiteServices.getCommunicator().sendRequest(request);
	}
	
	@Override
	protected void parserAndTellListener() {
		Listener listener = listenerRef.get();
		if (listener == null) {
			RemoteLogger.warn("GameRecordRequest::parserAndTellListener listener no longer existed.");
			return;
		}
		// An error message takes precedence over any stored response.
		if (errorMessage != null && errorMessage.length() > 0) {
			listener.onError(errorMessage);
		} else if (response != null) {
			try {
				BetRecordResult result = new BetRecordResult();
				BetRecordApi.parseResponse(response, result);
				listener.onRecordLoaded(result.resultCode, result.resultMsg,
						result.totalRecords, result.records, result.expirationDate);
            } catch (JSONException e) {
                String desc = "got an exception during parsing json object in response:\n" + response.toString();
                listener.onError(desc);
                // Drops the unparseable body so a repeated notification does not report it again.
                response = null;
            }
		}
	}
	
	//--------------------------------------INNER TYPES-------------------------------------
    /** receives the loaded bet records or an error notification. */
    public interface Listener {
        /**
         * <p>use received bet records result.</p>
         * @param resultCode the number value of result defined by website.
         * @param resultMsg the message about result.
         * @param totalRecords the number of total records.
         * @param records a list of records.
         */
        void onRecordLoaded(int resultCode, String resultMsg, int totalRecords,
                            List<BetRecord> records, String expirationDate);

        /**
         * <p>description of some error occurred.</p>
         * @param errorDesc the error description.
         */
        void onError(String errorDesc);
    }
}
