package sgt.utils.website.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ListParser;
import sgt.utils.website.api.ListParser.ListItem;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Requests the jackpot type list and hands the parsed items or an error text to a weakly held
 * listener.
 */
public class GetAppJPTypeListRequest extends NativeRequest {
	
	//------------------------------------------FIELDS----------------------------------
	private WeakReference<Listener> listenerRef = null;
	private JsonArrayRequest request = null;
	private JSONArray response = null;
	private String errorMessage = null;
	private Response.Listener<JSONArray> responseListener =
			new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					RemoteLogger.debug("GetAppJPTypeListRequest response :\n" + response);
		        	// Stored before notifyListener because parserAndTellListener reads it.
		        	GetAppJPTypeListRequest.this.response = response;
		        	notifyListener();
				}
			};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // An error without text but with status 404 becomes "Http error code: 404".
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = error.toString();
            }
            // Clears a previous list so the failure is not delivered as data.
            response = null;
            notifyListener();
        }
    };

  //------------------------------------------METHODS----------------------------------
  /**
   * <p>initialize a requester to get jackpot type list data.</p>
   * @param listener a listener which will be notified when we have result back.
   */
  public GetAppJPTypeListRequest(Listener listener) {
	  super(false);
      assert (listener != null) : "GetAppJPTypeListRequest Error construct parameter!!!";
      // Weak reference, so a reply for a collected owner is only logged.
      listenerRef = new WeakReference<Listener>(listener);
  }

  /** cancel the remote request if one was sent. */
  public void terminate() {
      if(request != null) {
          request.cancel();
      }
  }

  /** send a request with the parameters that user had set up. */
  public void send() {
      // Returns silently, with no request and no callback.
      if (WebsiteFacade.getInstance() == null) {
    	  RemoteLogger.warn("website is not ready yet at GetAppJPTypeListRequest.send().");
          return;
      }
      // This call takes no form parameters, so both extra arguments are null.
      request = new JsonArrayRequest(Method.POST,
    		  WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetAppJPTypeList",
              responseListener, errorListener, null, null);
      WebsiteServices.getCommunicator().sendRequest(request);
  }

  @Override
  protected void parserAndTellListener() {
      Listener listener = listenerRef.get();
      if(listener == null) {
    	  RemoteLogger.warn("GetAppJPTypeListRequest::parserAndTellListener listener no longer existed.");
          return;
      }
      // An error text wins.
      if (errorMessage != null && errorMessage.length() > 0) {
          listener.onError(errorMessage);
      } else if (response != null) {
          try {
              List<ListItem> result = ListParser.parseList(response);
              listener.onAppJPTypeListLoaded(result);
          } catch (JSONException e) {
              String desc = "got an exception during parsing json object in response:\n" + response.toString();
              listener.onError(desc);
              // Forgets the unparseable body so it is not reported twice.
              response = null;
          }
      }
  }

  //--------------------------------------INNER TYPES-------------------------------------
  /** listener which is notifed with a document returned from website. */
  public interface Listener {
      /**
       * <p>use received jackpot type list.</p>
       * @param result the result returned from remote website.
       */
      void onAppJPTypeListLoaded(List<ListItem> result);
      /**
       * <p>description of some error occurred.</p>
       * @param errorDesc the error description.
       */
      void onError(String errorDesc);
  }
}
