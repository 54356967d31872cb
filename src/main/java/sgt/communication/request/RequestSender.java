/*
 * Queues website requests on a Volley queue that each instance creates once. Before a request is
 * added, it is stamped with the cached resource language and the product name from the global
 * model.
 */
package sgt.communication.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import sgt.utils.network.WebsiteRequest;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class RequestSender {

	private RequestQueue requestQueue = null;
	
	public RequestSender( Context context) {
		requestQueue = Volley.newRequestQueue( context);
	}

	public void sendRequest( WebsiteRequest<?> request) {

		// Set resource language
		request.setResourceLanguage( ModelHelper.getString( GlobalModel.CacheSettings.resourceLanguage));
		// Set product id
		request.setProductId( ModelHelper.getString( GlobalModel.Website.productName));

		// Volley can dispatch the request as soon as it is added, so both fields are set before
		// this call.
		requestQueue.add( request);
	}
}
