/*
 * Downloads the marquee format document with a GET and hands its JSON, extracted through
 * RawDataApi, or an error text to a weakly held listener. send picks a language-specific path from
 * the cached resource language setting and queues a JsonObjectRequest that carries no body. The
 * Volley callbacks store the reply or an error text and call notifyListener. parserAndTellListener
 * reads those fields and reports the error text if there is one, otherwise the parsed reply.
 * terminate cancels the queued request once send has built one.
 */
package sgt.utils.website.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.RawDataApi;
import sgt.utils.website.api.RawDataApi.RawData;
import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public final class GetMarqueeFormatRequest extends NativeRequest {
	
	//------------------------------------------FIELDS----------------------------------
	private WeakReference<Listener> listenerRef = null;
	/**
	 * Null until send builds it, so calling terminate before send, or after send returned early,
	 * does nothing.
	 */
	private JsonObjectRequest request = null;
	private JSONObject response = null;
	private String errorMessage = null;
	private Response.Listener<JSONObject> responseListener =
			new Response.Listener<JSONObject>() {
                @Override
				public void onResponse(JSONObject response) {
					RemoteLogger.debug("GetMarqueeFormatRequest response :\n" + response.toString());
					// errorMessage is not reset here, so an error text from an earlier failure
					// would still be reported instead of this reply.
					GetMarqueeFormatRequest.this.response = response;
					notifyListener();
				}
			};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // Fallback order is Volley's own text, then the status code (a 404 gives "Http error
            // code: 404"), then error.toString().
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Drops any earlier reply so the failure is what gets reported.
            response = null;
            notifyListener();
        }
    };
					
	//------------------------------------------METHODS----------------------------------
	/**
	 * <p>Initialize a requester to get marquee format data.</p>
	 * @param listener a listener which will be notified when we have result back.
	 */
	public GetMarqueeFormatRequest(Listener listener) {
		super(false);
		assert(listener != null) : "GetMarqueeFormatRequest Error construct parameter!!!";
		// Held weakly so a pending download does not keep the listener alive; if the listener is
		// gone, the result is only logged as a warning.
		listenerRef = new WeakReference<>(listener);
	}
	
	/** cancel the remote request if one was sent. */
	public void terminate() {
		if (request != null) {
			request.cancel();
		}
	}

	/** send a request with the parameters that user had set up. */
	public void send() {
        // Without the facade nothing is queued and the listener is never called.
        if (WebsiteFacade.getInstance() == null) {
            RemoteLogger.warn("website is not ready yet at GetMarqueeFormatRequest.send().");
            return;
        }
        String resource = ModelHelper.getString(GlobalModel.CacheSettings.resourceLanguage);
        // A null or empty language falls back to the shared file; otherwise the language becomes a
        // folder, so a setting of "en" requests /Html/UploadFiles/MiscData/en/MarqueeFormat.json.
        String path = (resource == null || resource.isEmpty()) ?
                "/Html/UploadFiles/MiscData/MarqueeFormat.json" :
                String.format("/Html/UploadFiles/MiscData/%s/MarqueeFormat.json",
                        ModelHelper.getString(GlobalModel.CacheSettings.resourceLanguage));
        // A plain GET with no parameters, whose full address is the getValue(1) prefix from the
        // facade followed by the chosen path.
        request = new JsonObjectRequest(Method.GET,
                WebsiteFacade.getInstance().getValue(1) + path,
                responseListener, errorListener);
        WebsiteServices.getCommunicator().sendRequest(request);
	}										
	
	@Override
	protected void parserAndTellListener() {
		Listener listener = listenerRef.get();
        if(listener == null) {
            RemoteLogger.warn("GetMarqueeFormatRequest::parserAndTellListener listener no longer existed.");
            return;
        }
        // An error text takes precedence.
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        } else if (response != null) {
            try {
                if (false) {
                    throw (JSONException) null;
                }
                // The listener receives result.json as RawDataApi.fillRawData fills it from the
                // reply, not the reply object itself.
                RawData result = new RawData();
                RawDataApi.fillRawData(response, result);
                listener.onMarqueeFormatLoaded(result.json);
            } catch (JSONException e) {
                String desc = "got an exception during parsing json object in response:\n" + response.toString();
                listener.onError(desc);
                // The reply that failed to parse is discarded, so a later notification without new
                // data produces no callback.
                response = null;
            }
        }
    }
	
	//--------------------------------------INNER TYPES-------------------------------------
    /** listener which is notifed when received marquee format from backend. */
    public interface Listener {
        /**
         * <p>use received marquee format.</p>
         * @param json the marquee format returned from remote website server.
         */
        void onMarqueeFormatLoaded(JSONObject json);
        /**
         * <p>description of some error occurred.</p>
         * @param errorDesc the error description.
         */
        void onError(String errorDesc);
    }
}
