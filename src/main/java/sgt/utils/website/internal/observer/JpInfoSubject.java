/*
 * Polls a JSON endpoint every 6 seconds for each point type that has observers, and hands the
 * reply as a JSON string under "JSONString" only to observers of that point type. The kind is the
 * point type in decimal and keys both the observer registry and the tasks map, so one JpInfoTask
 * exists per watched type. Count changes create, restart or remove the task. Each task builds its
 * request path once from GetJpInfo and sends requests from the scheduler thread in fetchTask.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.JsonObjectRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.GetJpInfo;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public final class JpInfoSubject extends ObserverSubject {

    /**
     * Bundle helpers for the point type; a missing key reads as 0, which maps to the kind "0".
     */
    public static class PointTypeKeys {
        private static String pointTypeKey = "PointType";
        public static void putPointType(int type, Bundle bundle) { bundle.putInt(pointTypeKey, type); }
        public static int getPointType(Bundle bundle) { return bundle.getInt(pointTypeKey); }
    }

    /**
     * Counterpart of the response listener: it parses the stored string again and returns null if
     * parsing fails.
     */
    public static JSONObject parseJson(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("JSONString"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JpInfoSubject(ScheduledExecutorService scheduler) {
        RemoteLogger.debug("Observer", "JpInfoSubject.");
        this.scheduler = scheduler;
    }

    @Override
    protected String getObserverKind(Bundle bundle) {
        return String.valueOf(PointTypeKeys.getPointType(bundle));
    }

    @Override
    protected void onObserverCountChanged(Bundle bundle, int oldCount, int newCount) {
        final String taskKey = getObserverKind(bundle);

        // Example: observers of type 2 going from 0 to 1 create task "2" and start it. Going from
        // 1 to 2 restarts its schedule, so the newcomer is served after 1 ms. Going from 1 to 0
        // stops the task, cancels its pending request and drops it from tasks.
        if (oldCount == 0 && newCount > 0) {
            JpInfoTask task = new JpInfoTask(taskKey, PointTypeKeys.getPointType(bundle));
            tasks.put(taskKey, task);
            task.start();
        } else if (oldCount > 0 && newCount == 0) {
            JpInfoTask task = tasks.get(taskKey);
            if (task != null) {
                task.stop(true);
                tasks.remove(taskKey);
            }
        } else if (newCount > oldCount) {
            JpInfoTask task = tasks.get(taskKey);
            if (task != null) {
                task.stop(false);
                task.start();
            }
        }
    }

    @Override
    protected void onKindCountChanged(String kind, int newCount) {
        // A kind reaching zero observers gets the same teardown as the last observer leaving.
        if (newCount == 0) {
            JpInfoTask task = tasks.get(kind);
            if (task != null) {
                task.stop(true);
                tasks.remove(kind);
            }
        }
    }

    private ScheduledExecutorService scheduler;
    private Map<String, JpInfoTask> tasks = new HashMap<String, JpInfoTask>();

    private class JpInfoTask
    {
        JpInfoTask(final String key, final int pointType) {
            this.jpKey = key;
            // The path is computed once and appended to the base URL on every tick.
            path = GetJpInfo.buildJpInfoPath(pointType);
        }

        private String jpKey;
        private JsonObjectRequest request = null;
        private ScheduledFuture<?> timer = null;
        private String path = null;

        private void start() {
            stop(false);
            if (timer == null) {
                RemoteLogger.debug("Observer", "JpInfoSubject start...scheduleAtFixedRate.");
                // The first fetch comes after 1 ms, then every 6000 ms until stop.
                timer = scheduler.scheduleAtFixedRate(fetchTask, 1, 6000, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * cancel(false) lets a running fetch complete, and timer is cleared only when the cancel
         * succeeds. cancelRequest decides whether the latest request is cancelled as well.
         */
        private void stop(final boolean cancelRequest) {
            // stop scheduler
            if (timer != null && timer.cancel(false)) {
                RemoteLogger.debug("Observer", "CheckGameLMSubject stop...cancel ok.");
                timer = null;
            }

            // cancel request
            if (cancelRequest) {
                RemoteLogger.debug("Observer", "CheckGameLMSubject stop...Request cancel ok.");
                if (request != null)
                    request.cancel();
            }
        }

        private Runnable fetchTask = new Runnable() {
            // called on pool thread
            @Override
            public void run() {
                // Replacing request on each tick means stop(true) cancels only the most recent
                // one.
                request = new JsonObjectRequest(
                        1,
                        WebsiteFacade.getInstance().getValue(1) + path,
                        responseListener,
                        errorListener);
                WebsiteServices.getCommunicator().sendRequest(request);
            }
        };

        // response
        private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final Bundle cbData = new Bundle();
                // Stored as a string because parseJson reads it back from the bundle.
                cbData.putString("JSONString", response.toString());
                notifyObservers(jpKey, cbData);
            }
        };

        // error
        private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RemoteLogger.warn("Observer", "JpInfoSubject.mHttpErrorListener.onErrorResponse : " + error.getMessage());
            }
        };
    }
}
