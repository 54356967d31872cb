/*
 * While it has observers, it posts to the UserKeepOnline path every 30 seconds and listens for
 * connection messages with id 115. Every outcome reaches all observers through the single empty
 * kind. Each bundle is tagged in "result" as "http body", "http error" or "fds msg", with the
 * payload under a key of the same name, and the static helpers read those tags back.
 * startKeepOnline and stopKeepOnline pair the schedule with the listener registration, so the
 * message listener is attached only while polling runs.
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
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public class KeepOnlineSubject extends ObserverSubject {

    /**
     * Every bundle this class publishes sets result, so these checks pick which getter applies.
     */
    public static boolean isFdsMessage(Bundle bundle) {
        return bundle.getString("result").equals("fds msg");
    }

    public static boolean isHttpBody(Bundle bundle) {
        return bundle.getString("result").equals("http body");
    }

    public static byte[] getFdsBytes(Bundle bundle) {
        return bundle.getByteArray("fds msg");
    }

    /**
     * Returns null if the stored body does not parse as JSON.
     */
    public static JSONObject getHttpBody(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("http body"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getHttpError(Bundle bundle) {
        return bundle.getString("http error");
    }

    public KeepOnlineSubject(ScheduledExecutorService scheduler) {
        RemoteLogger.debug("create KeepOnlineSubject.");
        this.scheduler = scheduler;
    }

    @Override
    protected String getObserverKind(Bundle bundle) {
        return "";
    }

    @Override
    protected void onObserverCountChanged(Bundle bundle, int oldCount, int newCount) {
        // Only the edges matter here. 0 to 1 observer starts polling and listening, and the last
        // observer leaving stops both and cancels the pending request. Other changes, such as 1 to
        // 2, do nothing.
        if (oldCount == 0 && newCount > 0) {
            startKeepOnline();
        } else if (oldCount > 0 && newCount == 0) {
            stopKeepOnline(true);
        }
    }

    @Override
    protected void onKindCountChanged(String kind, int newCount) {
        if (newCount == 0) {
            stopKeepOnline(true);
        }
    }

    private void startKeepOnline() {
        // The stop call also removes fdsListener, so each start leaves the listener removed and
        // then added back once below.
        stopKeepOnline(false);
        if (timer == null) {
            RemoteLogger.debug("KeepOnlineSubject start...scheduleAtFixedRate.");
            // The first request goes out after 1000 ms, then every 30000 ms.
            timer = scheduler.scheduleAtFixedRate(pollTask, 1000, 30000, TimeUnit.MILLISECONDS);
        }
        int[] messageIds = {115};
        WebsiteServices.getConnection().addMessageListener(messageIds, fdsListener);
    }

    /**
     * cancel(false) lets a running poll finish, and timer is cleared only if the cancel succeeds.
     * The message listener is removed whatever cancelRequest is.
     */
    private void stopKeepOnline(final boolean cancelRequest) {
        // stop scheduler
        if (timer != null && timer.cancel(false)) {
            RemoteLogger.debug("KeepOnlineSubject stop...cancel ok.");
            timer = null;
        }

        // cancel request
        if (cancelRequest) {
            RemoteLogger.debug("KeepOnlineSubject stop...Request cancel ok.");
            if (request != null)
                request.cancel();
        }

        int[] messageIds = {115};
        WebsiteServices.getConnection().removeMessageListener(messageIds, fdsListener);
    }

    private Runnable pollTask = new Runnable() {
        // called on pool thread
        @Override
        public void run() {
            RemoteLogger.debug("KeepOnlinleSubject mTimerTask run...");

            // Each tick replaces request, so stop(true) cancels only the latest one.
            request = new JsonObjectRequest(
                        1,
                        WebsiteFacade.getInstance().getValue(1) + "/MobileApp/UserKeepOnline",
                        responseListener,
                        errorListener);
            WebsiteServices.getCommunicator().sendRequest(request);
        }
    };

    private ScheduledExecutorService scheduler = null;
    private ScheduledFuture<?> timer = null;
    private JsonObjectRequest request = null;

    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            final Bundle cbData = new Bundle();
            cbData.putString("result", "http body");
            cbData.putString("http body", response.toString());

            notifyObservers(getObserverKind(null), cbData);
        }
    };

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String errorMsg = error.getMessage();
            // Without a message the status code is used, so a 503 reply yields "http error code
            // 503". If there is neither, errorMsg keeps its value, which may be null.
            if (errorMsg == null || errorMsg.isEmpty()) {
                if (error.networkResponse != null) {
                    errorMsg = "http error code " + error.networkResponse.statusCode;
                }
            }

            final Bundle cbData = new Bundle();
            cbData.putString("result", "http error");
            cbData.putString("http error", errorMsg);

            notifyObservers(getObserverKind(null), cbData);
        }
    };

    private MessageListener fdsListener = new MessageListener() {
        @Override
        public void onMessage(int messageId, byte[] data) {
            final Bundle cbData = new Bundle();
            cbData.putString("result", "fds msg");
            cbData.putByteArray("fds msg", data);

            notifyObservers(getObserverKind(null), cbData);
        }
    };
}
