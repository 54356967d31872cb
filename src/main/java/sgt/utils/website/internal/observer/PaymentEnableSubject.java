/*
 * Polls the payment-enable endpoint over HTTP while any observer is registered, first after 1
 * second and then every 30 minutes. Every outcome reaches the observers in the single empty-string
 * kind. The "result" entry names which key holds the data: "http body" carries the JSON reply as
 * text, and "http error" carries the error message. The URL is built once in the constructor. Only
 * the first observer arriving starts polling, and the last one leaving stops it; unlike its
 * sibling subjects, growth does not restart the schedule.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public class PaymentEnableSubject extends ObserverSubject {
    private ScheduledExecutorService scheduler = null;
    /**
     * Most recent request, kept so that stopPolling(true) can cancel it.
     */
    private JsonObjectRequest currentRequest = null;
    private ScheduledFuture<?> pollFuture = null;
    /**
     * Fixed at construction, so a later change to the facade value is not picked up.
     */
    private String url;

    private Runnable pollTask = new Runnable() {
        public void run() {
            RemoteLogger.debug("PaymentEnableSubject mTimerTask run...");
            currentRequest = new JsonObjectRequest(1,
                    url,
                    responseListener, errorListener);

            WebsiteServices.getCommunicator().sendRequest(currentRequest);
        }
    };

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {
            Bundle arg = new Bundle();
            // The "result" value doubles as the key that holds the payload, so readers can look up
            // the payload with the string from "result".
            arg.putString("result", "http body");
            arg.putString("http body", response.toString());
            notifyObservers(getObserverKind(null), arg);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            String msg = null;

            // The Volley message is preferred. When it is null or empty, the HTTP status code is
            // used if a network response exists; otherwise msg stays null or empty and is still
            // sent.
            msg = error.getMessage();

            if (msg == null || msg.isEmpty()) {
                if (error.networkResponse != null) {
                    msg = "http error code " + error.networkResponse.statusCode;
                }
            }

            Bundle arg = new Bundle();
            // Errors are delivered to observers instead of only being logged, so they can tell a
            // failed check from no reply.
            arg.putString("result", "http error");
            arg.putString("http error", msg);
            notifyObservers(getObserverKind(null), arg);
        }
    };

    public PaymentEnableSubject(ScheduledExecutorService executor) {
        RemoteLogger.debug("create PaymentEnableSubject.");
        scheduler = executor;

        url = WebsiteFacade.getInstance().getValue(1);
        url += "/MobileApp/PaymentEnable";
    }

    @Override
    protected void onObserverCountChanged(Bundle arg, int oldCount, int newCount) {
        // A jump from 1 to 2 observers changes nothing here, so a new observer waits for the next
        // scheduled poll.
        if (oldCount == 0 && newCount > 0) {
            startPolling();
        } else if (oldCount > 0 && newCount == 0) {
            stopPolling(true);
        }
    }

    @Override
    protected void onKindCountChanged(String groupKey, int newCount) {
        if (newCount == 0) {
            stopPolling(true);
        }
    }

    @Override
    protected String getObserverKind(Bundle arg) {
        return "";
    }

    private void startPolling() {
        // Clears any earlier schedule first. If that cancel fails, pollFuture stays set and no
        // second schedule is added.
        stopPolling(false);
        if (pollFuture == null) {
            RemoteLogger.debug("PaymentEnableSubject start...scheduleAtFixedRate.");
            // The first poll runs after 1000 ms. 30*60*1000 is 1,800,000 ms, one poll every 30
            // minutes.
            pollFuture = scheduler.scheduleAtFixedRate(pollTask, 1000, 30*60*1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopPolling(boolean cancel) {
        if (pollFuture != null) {
            // cancel(false) lets a running poll finish; the future is dropped only when the cancel
            // succeeds.
            if (pollFuture.cancel(false)) {
                RemoteLogger.debug("PaymentEnableSubject stop...cancel ok.");
                pollFuture = null;
            }
        }

        // Only a full stop cancels the pending request, so its response or error is then not
        // delivered.
        if (cancel) {
            RemoteLogger.debug("PaymentEnableSubject stop...Request cancel ok.");
            if (currentRequest != null) {
                currentRequest.cancel();
            }
        }
    }
}
