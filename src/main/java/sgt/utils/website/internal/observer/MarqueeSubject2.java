/*
 * Polls the marquee endpoint over HTTP every 30 seconds while any observer is registered, and
 * hands each JSON reply to every observer in the single empty-string kind. The reply travels as a
 * string under "response", and observers turn it back into JSON with getMarqueeJson.
 * Observer-count changes drive startPolling and stopPolling. A stop caused by the count reaching
 * zero also cancels the in-flight request, so a late reply is not delivered. Errors are only
 * logged; observers are not notified.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public final class MarqueeSubject2 extends ObserverSubject {

    private ScheduledExecutorService scheduler = null;

    private ScheduledFuture<?> pollFuture = null;
    /**
     * Holds the most recent request so that stopPolling(true) can cancel it; each poll run
     * replaces it.
     */
    private JsonObjectRequest currentRequest = null;
    private Runnable pollTask = new Runnable() {
        public void run() {
            // The URL is rebuilt on every run, so a change to the facade value takes effect on the
            // next poll.
            String url = WebsiteFacade.getInstance().getValue(1);
            url += "/MobileApp/GetMarquee";
            currentRequest = new JsonObjectRequest(1,
                    url,
                    responseListener,
                    errorListener);

            WebsiteServices.getCommunicator().sendRequest(currentRequest);
        }
    };

    protected Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {
            RemoteLogger.debug("Observer", "MarqueeSubject.mHttpListener.onResponse :\n" + response.toString());
            Bundle resultObserver = new Bundle();
            // Stored as text, because a Bundle carries strings rather than JSONObject values.
            resultObserver.putString("response", response.toString());
            notifyObservers(getObserverKind(null), resultObserver);
        }
    };

    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            RemoteLogger.warn("Observer", "MarqueeSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
        }
    };

    public MarqueeSubject2(ScheduledExecutorService executor) {
        scheduler = executor;
    }

    /**
     * Returns null when the stored string is not valid JSON; the parse error is only printed.
     */
    public static JSONObject getMarqueeJson(Bundle arg) {
        JSONObject json = null;
        try {
            json = new JSONObject(arg.getString("response"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    protected String getObserverKind(Bundle arg) {
        return "";  // put to same bucket
    }

    protected void onKindCountChanged(String groupKey, int newCount) {
        if (newCount == 0) {
            stopPolling(true);
        }
    }

    /**
     * The first observer starts polling and the last one leaving stops it, cancelling the pending
     * request. Growth from 1 to 2 restarts the schedule, so the new observer gets a reply after
     * about 1 ms.
     */
    protected void onObserverCountChanged(Bundle arg, int oldCount, int newCount) {
        if (oldCount == 0 && newCount > 0) {
            startPolling();
        } else if (oldCount > 0 && newCount == 0) {
            stopPolling(true);
        } else if (newCount > oldCount) {
            stopPolling(false);
            startPolling();
        }
    }

    //***********************************************************
    //                 Internal implementation
    //***********************************************************


    private void stopPolling(boolean cancel) {
        // cancel(false) never interrupts a running poll. If the cancel fails, pollFuture stays
        // set, and startPolling will then skip scheduling.
        if (pollFuture != null) {
            if (pollFuture.cancel(false)) {
                pollFuture = null;
            }
        }

        // Only full stops cancel the HTTP request. Restarts pass false so the reply already under
        // way still reaches the observers.
        if (cancel) {
            if (currentRequest != null) {
                currentRequest.cancel();
            }
        }
    }

    private void startPolling() {
        stopPolling(false);
        if (pollFuture == null) {
            // The first poll runs after 1 ms, then every 30000 ms (30 s).
            pollFuture = scheduler.scheduleAtFixedRate(pollTask, 1, 30000, TimeUnit.MILLISECONDS);
        }
    }
}
