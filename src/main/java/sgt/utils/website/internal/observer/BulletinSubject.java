/*
 * Polls a bulletin endpoint over HTTP every 30 seconds while it has observers, and passes each
 * JSON reply as a string under "response" to all of them through the single empty kind. Changes in
 * observer count start, restart or stop the scheduled poll. pollLock guards pollTimer and
 * bulletinRequest, which are touched both by those callbacks and by the scheduler thread that runs
 * pollTask. The response and error listeners are handed to each request and run when it completes.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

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

public final class BulletinSubject extends ObserverSubject {

    @Override
    protected String getObserverKind(Bundle bundle) {return "";}

    public BulletinSubject(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Parses the string that responseListener stored back into a JSON object; on a parse failure
     * it prints the stack trace and returns null.
     */
    public static JSONObject getResponseJson(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onObserverCountChanged(Bundle bundle, int oldCount, int newCount) {
        // Going from 0 to 1 observer starts polling, and dropping to 0 stops it and cancels the
        // request in flight. A rise such as 1 to 2 reschedules, so the next poll fires after 1 ms
        // and the new observer gets data at once while any pending request runs on. A fall such as
        // 3 to 2 changes nothing.
        if (oldCount == 0 && newCount > 0) {
            startPolling();
        } else if (oldCount > 0 && newCount == 0) {
            stopPolling(true);
        } else if (newCount > oldCount) {
            stopPolling(false);
            startPolling();
        }
    }

    @Override
    protected void onKindCountChanged(String kind, int newCount) {
        if (newCount == 0) {
            stopPolling(true);
        }
    }

    private void stopPolling(final boolean cancelRequest) {
        // cancel(false) lets a poll that is already running finish. pollTimer is cleared only when
        // the cancel reports success, and the request is cancelled only when cancelRequest is
        // true.
        synchronized (pollLock) {
            // stop scheduler
            if (pollTimer != null && pollTimer.cancel(false))
                pollTimer = null;

            // cancel request
            if (cancelRequest && bulletinRequest != null)
                bulletinRequest.cancel();
        }
    }

    private void startPolling() {
        synchronized (pollLock) {
            // Clearing the existing schedule first is what resets the 1 ms initial delay on a
            // restart. The lock is reentrant, so the nested lock in stopPolling does not block.
            stopPolling(false);
            if (pollTimer == null)
                pollTimer = scheduler.scheduleAtFixedRate(pollTask, 1, 30000, TimeUnit.MILLISECONDS);
        }
    }

    private Runnable pollTask = new Runnable() {
        // called on pool thread
        @Override
        public void run() {
            synchronized (pollLock) {
                // The check is done under pollLock, so a run already queued when stopPolling
                // cleared the timer sends nothing.
                if (pollTimer == null || pollTimer.isCancelled())
                    return;
                bulletinRequest = new JsonObjectRequest(
                        1,
                        WebsiteFacade.getInstance().getValue(1) + "/MobileApp/GetBulletin",
                        responseListener,
                        errorListener);
                // The new request replaces bulletinRequest, so stopPolling(true) cancels the
                // latest one.
                WebsiteServices.getCommunicator().sendRequest(bulletinRequest);
            }
        }
    };

    private final Object pollLock = new Object();

    private ScheduledExecutorService scheduler = null;
    private ScheduledFuture<?> pollTimer = null;
    private JsonObjectRequest bulletinRequest = null;

    // response
    protected com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The reply is kept as a string because getResponseJson rebuilds it from the bundle.
            String content = response.toString();
            RemoteLogger.debug("Observer", "BulletinSubject.mHttpListener.onResponse : " + content);

            final Bundle cbData = new Bundle();
            cbData.putString("response", content);
            notifyObservers(getObserverKind(null), cbData);
        }
    };

    // error
    protected com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            RemoteLogger.warn("Observer", "BulletinSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
        }
    };
}
