/*
 * Posts a game id and a top count to the SingleWinRank endpoint and returns the parsed game-rank
 * rows to a weakly held Listener. send fills the POST parameters through GameRankApi, builds the
 * URL from website.getValue(1) and passes the request to the shared communicator. The callbacks
 * record either the JSON reply or an error text, clearing the other, and then call notifyListener.
 * parserAndTellListener reports a non-blank error through onError, and otherwise parses a stored
 * reply with GameRankApi into onSuccess. A parse failure becomes onError with the raw reply.
 */
package sgt.utils.website.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GameRankApi;
import sgt.utils.website.internal.WebsiteServices;

/**
 * Declared non-final.
 */
public class GetSingleWinRankRequest extends NativeRequest {
    public interface Listener {
        void onError(String errMsg);
        void onSuccess(List<GameRankApi.GameRank> rows);
    }

    /**
     * A weak reference, so once the caller is collected the result is logged and dropped.
     */
    private WeakReference<Listener> listenerRef = null;

    /**
     * Reassigned on each send, so terminate cancels only the most recent request.
     */
    private JsonObjectRequest request = null;
    private JSONObject response = null;
    private String errorMessage = null;

    private int gameId = 0;
    private int top = 0;

    public GetSingleWinRankRequest(Listener listener) {
        super(false);

        // Enforced only when assertions are enabled.
        assert(listener != null) : "GetSingleWinRankRequest Error construct parameter!!!";
        listenerRef = new WeakReference<Listener>(listener);
    }

    /**
     * Stored for send, which puts them in the POST parameters; call this before send. Both default
     * to 0.
     */
    public void setParameter(int gameId, int top) {
        this.gameId = gameId;
        this.top = top;
    }

    /**
     * Does nothing before send, or when send returned early.
     */
    public void terminate() {
        if (request != null) {
            request.cancel();
        }
    }

    public void send() {
        WebsiteFacade website = WebsiteFacade.getInstance();
        if (website == null) {
            // Returns without notifying the listener.
            RemoteLogger.warn("website is not ready yet at GetSingleWinRankRequest.send().");
            return;
        }

        HashMap<String, Object> stringParams = new HashMap<String, Object>();
        // Values set by setParameter are read here, so setting them after send has no effect on
        // the request already built.
        GameRankApi.putGameRankParams(stringParams, gameId, top);

        String url = website.getValue(1) + "/MobileApp/SingleWinRank";
        request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new Response.Listener <JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RemoteLogger.debug("GetSingleWinRankRequest response :\n" +
                                response.toString());
                        GetSingleWinRankRequest.this.response = response;
                        // Clears any error text from an earlier send so that this reply is parsed.
                        errorMessage = null;
                        notifyListener();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // A blank message becomes the HTTP status text when a reply exists, for
                        // example "Http error code: 500". Without a reply it becomes the error's
                        // own description.
                        errorMessage = e.getMessage();
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            if (e.networkResponse != null) {
                                errorMessage = "Http error code: " + e.networkResponse.statusCode;
                            } else {
                                // Throwable.toString() always has the class name, so errorMessage
                                // is never blank after an error.
                                errorMessage = e.toString();
                            }
                        }
                        response = null;
                        notifyListener();
                    }
                },
                stringParams, // parameters
                null);
        WebsiteServices.getCommunicator().sendRequest(request);
    }

    @Override
    protected void parserAndTellListener() {
        Listener listener = listenerRef.get();
        if (listener == null) {
            RemoteLogger.warn("GetSingleWinRankRequest::parserAndTellListener listener no longer existed.");
            return;
        }

        // With no error and no stored reply, neither callback runs.
        if (errorMessage == null || errorMessage.length() <=0) {
            if (response != null) {
                try {
                    List<GameRankApi.GameRank> rows = GameRankApi.parseGameRanks(response);
                    listener.onSuccess(rows);
                } catch (JSONException ex) {
                    listener.onError("got an exception during parsing json object in response:\n" + response.toString());
                    // Cleared after a parse failure, so a repeated call reports nothing.
                    response = null;
                }
            }
        } else {
            listener.onError(errorMessage);
        }
    }
}
