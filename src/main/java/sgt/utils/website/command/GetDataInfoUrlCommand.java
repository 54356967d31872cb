/*
 * Fetches data-info settings from the website and reports them to a DataInfoListener. execute
 * builds the request URL from WebsiteFacade value 0 and hands the request to the shared
 * communicator. The Volley callbacks store either the JSON body or an error message and then call
 * notifyResult. Because the command is built with useNative false, notifyResult runs
 * parserAndTellListener. On success the parsed URLs are stored as facade values 1 to 3 for later
 * commands; for example, GetItemTypeInfoCommand reads value 1.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.DataInfoParser;
import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * Request to Website GetDataInfoURL response.
 */
public final class GetDataInfoUrlCommand extends NativeCommand {

    /**
     * 向Website GetDataInfoURL取得回應
     */
    public interface DataInfoListener {
        void onSuccess(String domain, String code, String url);
        void onError(String errMsg);
    }

    private DataInfoListener listener = null;
    private JsonObjectRequest request = null;

    /**
     * Both fields are written by the Volley callbacks and read in parserAndTellListener, where a
     * non-empty errorMessage takes priority over responseJson.
     */
    private JSONObject responseJson = null;
    private String errorMessage = null;

    public GetDataInfoUrlCommand(DataInfoListener listener) {
        super(false);
        // The assert runs only when assertions are enabled, so a non-null listener is a
        // precondition: parserAndTellListener calls it without checking.
        assert (listener != null): "GetDataInfoUrlCommand Error construct parameter!!!";

        this.listener = listener;
    }

    public void terminate() {
        // Before execute has built a request there is nothing to cancel, so terminate does
        // nothing.
        if (this.request != null)
            this.request.cancel();
    }

    public void execute() {
        WebsiteFacade facacde = WebsiteFacade.getInstance();
        // Returning here never notifies the listener, so a caller waiting for a result gets no
        // callback.
        if (facacde == null) {
            RemoteLogger.warn("website is not ready yet at GetDataInfoUrlCommand.execute().");
            return;
        }

        try {
            // Value 0 is reset before each request to the environment chosen in EnvironmentActivity
            // (the first one until a choice is saved). The URL below and DataInfoParser's scheme
            // choice both read it, and if setValue throws, the previous value is used.
            facacde.setValue(0, GlobalModel.environmentUrls[ModelHelper.getInt(GlobalModel.CacheSettings.environmentDomain)][1]);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        request = new JsonObjectRequest(
            1,
            WebsiteFacade.getInstance().getValue(0) + "/AppAjaxs/GetDataInfoURL.ashx",
            responseListener, errorListener
        );

        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        if (errorMessage != null && errorMessage.length() > 0) {
            listener.onError(errorMessage);
        }
        else if (responseJson == null || responseJson.length() == 0) {
            // Reached with errorMessage null or empty, for example when the error callback found
            // neither a message nor a network response.
            listener.onError("GetDataInfoUrlCommand has received an empty response.");
        } else {
            try {
                DataInfoParser.DataInfo dataInfo = new DataInfoParser.DataInfo();
                DataInfoParser.parseDataInfo(responseJson, dataInfo);
                // A failure while storing the values or initialising the subject manager is only
                // printed. onSuccess is still called with the parsed data.
                try {
                    WebsiteFacade facade = WebsiteFacade.getInstance();
                    facade.setValue(1, dataInfo.dataInfoUrl);
                    facade.setValue(2, dataInfo.cdnDomain);
                    facade.setValue(3, dataInfo.uploadUrl);
                    WebsiteServices.getSubjectManager().init();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(dataInfo.cdnDomain, dataInfo.dateCode, dataInfo.dataInfoUrl);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError(e.getMessage());
            }
        }

    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("GetDataInfoUrlCommand response : \n" + response.toString());
            responseJson = response;
            notifyResult();
        }

    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            errorMessage = error.getMessage();
            // An empty message with a response, for example status 500, becomes "Http error code:
            // 500". With no response, errorMessage may stay null, and the empty-response error is
            // reported instead.
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }

            responseJson = null;
            notifyResult();
        }

    };

}
