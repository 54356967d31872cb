/*
 * Polls the member reserve-seat endpoint over HTTP every 30 seconds while observers exist, and
 * delivers each JSON array reply to every observer in the single empty-string kind. The array
 * travels as a string under "JSONString", and getMemberReserveSeats turns it back into a
 * JSONArray. Counts moving from zero start polling. Counts reaching zero stop it and cancel the
 * in-flight request, and growth restarts the schedule. Failures are logged only, so observers hear
 * nothing on an error.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonArrayRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public final class MemberReserveSeatSubject extends ObserverSubject {

    private ScheduledExecutorService scheduler = null;

    private ScheduledFuture<?> pollFuture = null;
    /**
     * The latest request sent by pollTask, kept so that stopPolling(true) can cancel it.
     */
    private JsonArrayRequest currentRequest = null;

    private Runnable pollTask = new Runnable() {
        public void run() {
            // The URL is rebuilt from the facade value on every run rather than cached.
            String url = WebsiteFacade.getInstance().getValue(1);
            url += "/MobileApp/GetMemberReserveSeat";
            currentRequest = new JsonArrayRequest(1,
                    url,
                    responseListener, errorListener);

            WebsiteServices.getCommunicator().sendRequest(currentRequest);
        }
    };

    protected Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
        public void onResponse(JSONArray response) {
            Bundle resultObserver = new Bundle();
            // Arrays are passed as JSON text because a Bundle cannot hold a JSONArray.
            resultObserver.putString("JSONString", response.toString());
            notifyObservers(getObserverKind(null), resultObserver);
        }
    };

    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            RemoteLogger.warn("Observer", "MemberReserveSeatSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
        }
    };

    public MemberReserveSeatSubject(ScheduledExecutorService executor) {
        RemoteLogger.debug("Observer", "create MemberReserveSeatSubject.");
        scheduler = executor;
    }

    /**
     * Yields null if the text does not parse as a JSON array; the exception is printed, not
     * thrown.
     */
    public static JSONArray getMemberReserveSeats(Bundle arg) {
        JSONArray json = null;
        try {
            json = new JSONArray(arg.getString("JSONString"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected String getObserverKind(Bundle arg) {
        return "";  // put to same bucket
    }

    /**
     * The 0-to-n change starts polling. The n-to-0 change stops it and cancels the request. Growth
     * such as 2 to 3 restarts the timer, so the newcomer receives data after about 1 ms instead of
     * up to 30 s.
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

    /**
     * Calling stopPolling(false) first keeps a single schedule. If that cancel failed, pollFuture
     * is still set and nothing new is scheduled.
     */
    private void startPolling() {
        stopPolling(false);
        if (pollFuture == null) {
            RemoteLogger.debug("Observer", "MemberReserveSeatSubject start...scheduleAtFixedRate.");
            // The first run comes after 1 ms, then every 30000 ms (30 s).
            pollFuture = scheduler.scheduleAtFixedRate(pollTask, 1, 30000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopPolling(boolean cancel) {
        if (pollFuture != null) {
            // The future is cleared only on a successful cancel; a poll already running is allowed
            // to finish.
            if (pollFuture.cancel(false)) {
                RemoteLogger.debug("Observer", "MemberReserveSeatSubject stop...cancel ok.");
                pollFuture = null;
            }
        }

        // The log line is written whenever cancel is true, even when no request exists.
        if (cancel) {
            RemoteLogger.debug("Observer", "MemberReserveSeatSubject stop...Request cancel ok.");
            if (currentRequest != null) {
                currentRequest.cancel();
            }
        }
    }

    @Override
    protected void onKindCountChanged(String kind, int newCount) {
        if (newCount == 0) {
            stopPolling(true);
        }
    }
}
