/*
 * Loads the virtual-treasure type list over HTTP, then asks the FDS connection for the member's
 * title information, and reports one combined outcome. The HTTP URL is WebsiteFacade value 1 plus
 * a language-specific path, so that value must already be set. Through ModelHelper, the raw type
 * list is cached in GlobalModel settings right away, and the title list is cached once all of its
 * parts arrive. Each path ends in notifyResult, which with useNative false calls
 * parserAndTellListener, where a null errorMessage is what marks success.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.fdsapi.VirtualTreasure;
import sgt.utils.website.internal.FdsService;
import sgt.utils.website.internal.ResponseHandler;
import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.internal.observer.TreasureReminder;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public final class GetItemTypeInfoCommand extends NativeCommand {

    public interface GetItemTypeInfoListener {
        void onSuccess();
        void onError(String errMsg);
    }

    private JsonArrayRequest request;
    GetItemTypeInfoListener listener;

    /**
     * Null means success. It is set by the FDS handler's onError or by the HTTP error listener,
     * and cleared when all title parts have arrived.
     */
    String errorMessage;

    public GetItemTypeInfoCommand(GetItemTypeInfoListener listener) {
        super(false);
        this.listener = listener;
    }

    public void execute() {
        String languageSetting = ModelHelper.getString(GlobalModel.CacheSettings.resourceLanguage);
        String resourceLanguage = null;
        // A language setting such as "en" inserts a folder, giving
        // "/Html/UploadFiles/MiscData/en/VisualPrizeList.json". A null or empty setting uses the
        // file directly under MiscData.
        if (languageSetting != null && !languageSetting.isEmpty()) {
            resourceLanguage = String.format("/Html/UploadFiles/MiscData/%s/VisualPrizeList.json", ModelHelper.getString(GlobalModel.CacheSettings.resourceLanguage));
        }
        else {
            resourceLanguage = "/Html/UploadFiles/MiscData/VisualPrizeList.json";
        }
        request = new JsonArrayRequest(
            0,
            WebsiteFacade.getInstance().getValue(1) + resourceLanguage,
            responseListener, errorListener, null, null
        );

        WebsiteServices.getCommunicator().sendRequest(request);
    }

    private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

        @Override
        public void onResponse(JSONArray jsonResults) {
            String responseString = jsonResults.toString();
            RemoteLogger.debug("Command", "GetItemTypeInfo.onResponse : " + responseString);
            // The type list is cached before the FDS request is sent, so it stays stored even if
            // the title query later fails.
            ModelHelper.setString(GlobalModel.VirtualTreasureSettings.typeInfos, responseString);
            int memberId = ModelHelper.getInt(GlobalModel.ProfileSettings.memberId);
            int[] targets = { 1000 };
            final JSONObject response = new JSONObject();
            // This local request string shadows the HTTP request field. getBytes encodes it with
            // the platform default charset.
            final String request = VirtualTreasure.TitleQuery.buildMemberRequest(memberId);
            FdsService service = WebsiteServices.getConnection();
            // Sent as command 1003 to target 1000. matches decides which incoming messages reach
            // handle, and the shared response object accumulates parts across those calls.
            service.sendRequest(1003, request.getBytes(), targets, new ResponseHandler() {

                @Override
                public boolean handle(int commandId, byte[] responseContent) {
                    // handle may run several times. titleInfos is saved and the result reported
                    // only on the call that completes the set, and the return value passes that
                    // completion flag back to the service.
                    boolean receivedAll = VirtualTreasure.TitleQuery.accumulateTitleInfos(response, responseContent);
                    String string = VirtualTreasure.TitleQuery.getCurrentString(response);
                    if (receivedAll) {
                        ModelHelper.setString(GlobalModel.VirtualTreasureSettings.titleInfos, string);
                        try {
                            // A failure to start the reminder is printed and does not turn the
                            // outcome into an error.
                            TreasureReminder.MessageSender.requestStart();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        errorMessage = null;
                        notifyResult();
                    }
                    return receivedAll;
                }

                @Override
                public void onError(String error) {
                    errorMessage = error;
                    notifyResult();
                }

                @Override
                public boolean matches(int commandId, byte[] content) {
                    return VirtualTreasure.TitleQuery.isTitleInfoResult(content);
                }

            });
        }

    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Falls back to the HTTP status when Volley gives no message. If neither is available,
            // the error's own description is used so the failure is still reported.
            errorMessage = error.getMessage();
            if ((errorMessage == null || errorMessage.isEmpty()) && error.networkResponse != null) {
                errorMessage = "Http error code: " + error.networkResponse.statusCode;
            }
            if (errorMessage == null) {
                errorMessage = error.toString();
            }
            notifyResult();
        }

    };

    @Override
    protected void parserAndTellListener() {
        // A null listener is allowed, and the outcome is then dropped.
        if (listener != null) {
            if (errorMessage == null) {
                listener.onSuccess();
            }
            else {
                listener.onError(errorMessage);
            }
        }
    }

    public void terminate() {
        // cannot terminate yet.
        throw new UnsupportedOperationException();
    }

}
