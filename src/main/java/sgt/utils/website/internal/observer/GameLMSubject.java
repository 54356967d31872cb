/*
 * Polls an HTTP endpoint every 30 seconds for each game id that has observers, and passes the raw
 * string reply only to observers of that game. The kind is the game id in decimal, so 42 becomes
 * "42", and it keys both the observer registry and the tasks map. Observer count callbacks create,
 * restart or remove a GameLMTask. Each task owns its schedule, its request parameters and its
 * listeners, and its fetchTask runs on the scheduler thread.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sgt.utils.device.RemoteLogger;
import sgt.utils.network.StringRequest;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ApiUtils;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public final class GameLMSubject extends ObserverSubject {

    /**
     * Stores the game id under a fixed bundle key; getGameId returns 0 when the key is absent.
     */
    public static class GameIdKeys {
        private static String gameIdKey = "GameId";
        public static void putGameId(int id, Bundle bundle) { bundle.putInt(gameIdKey,id); }
        public static int getGameId(Bundle bundle) { return bundle.getInt(gameIdKey); }
    }

    public static String getResponseString(Bundle bundle) {
        return bundle.getString("response");
    }

    public GameLMSubject(ScheduledExecutorService scheduler) {
        RemoteLogger.debug("Observer", "CheckGameLMSubject.");
        this.scheduler = scheduler;
    }

    @Override
    protected String getObserverKind(Bundle bundle) {
        return String.valueOf(GameIdKeys.getGameId(bundle));
    }

    @Override
    protected void onObserverCountChanged(Bundle bundle, int oldCount, int newCount) {
        final String gameKind = getObserverKind(bundle);

        // The first observer of a game creates and starts its task. The last one leaving stops it,
        // cancels the pending request and removes it. A rise such as 1 to 2 restarts the schedule
        // without cancelling anything, so the newcomer gets a reply after about 1 ms. A fall that
        // still leaves observers changes nothing.
        if (oldCount == 0 && newCount > 0) {
            GameLMTask task = new GameLMTask(gameKind, GameIdKeys.getGameId(bundle));
            tasks.put(gameKind, task);
            task.start();
        } else if (oldCount > 0 && newCount == 0) {
            GameLMTask task = tasks.get(gameKind);
            if (task != null) {
                task.stop(true);
                tasks.remove(gameKind);
            }
        } else if (newCount > oldCount) {
            GameLMTask task = tasks.get(gameKind);
            if (task != null) {
                task.stop(false);
                task.start();
            }
        }
    }

    @Override
    protected void onKindCountChanged(String kind, int newCount) {
        // A kind dropping to zero observers is handled like the last observer leaving: the task
        // stops, its request is cancelled and the map entry goes.
        if (newCount == 0) {
            GameLMTask task = tasks.get(kind);
            if (task != null) {
                task.stop(true);
                tasks.remove(kind);
            }
        }
    }

    private ScheduledExecutorService scheduler;
    private Map<String, GameLMTask> tasks = new HashMap<String, GameLMTask>();

    private class GameLMTask
    {
        /**
         * ApiUtils.putData fills params once here, and the same map is sent with every request
         * from this task.
         */
        GameLMTask(final String gameKey, final int gameId) {
            this.gameKey = gameKey;
            ApiUtils.putData(gameId, this.params);
        }

        private String gameKey;
        private StringRequest request = null;
        private ScheduledFuture<?> timer = null;
        private Map<String, Object> params = new HashMap<String, Object>();

        private void start() {
            // Stopping first resets the schedule, so a restart fires its first fetch after 1 ms.
            stop(false);
            if (timer == null) {
                RemoteLogger.debug("Observer", "CheckGameLMSubject start...scheduleAtFixedRate.");
                timer = scheduler.scheduleAtFixedRate(fetchTask, 1, 30000, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * cancel(false) lets a fetch that is already running finish, and timer is cleared only
         * when the cancel succeeds. With cancelRequest set, the most recent request is cancelled
         * too.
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
                // Each tick replaces request, so stop(true) can cancel only the latest one.
                request = new StringRequest(
                        1,
                        WebsiteFacade.getInstance().getValue(1) + "/MacOS/CheckGameLM",
                        responseListener,
                        errorListener,
                        params,
                        null);
                WebsiteServices.getCommunicator().sendRequest(request);
            }
        };

        // response
        private com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final Bundle cbData = new Bundle();
                cbData.putString("response", response);
                // Notifying under this task's kind means only observers of this game receive the
                // reply.
                notifyObservers(gameKey, cbData);
            }
        };

        // error
        private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RemoteLogger.warn("Observer", "CheckGameLMSubject.mErrorListener.onErrorResponse : " + error.getMessage());
            }
        };
    }
}
