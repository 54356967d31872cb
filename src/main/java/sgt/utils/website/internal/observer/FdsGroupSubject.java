/*
 * Keeps one repeating request for each game and group pair that has observers, and routes each
 * reply only to observers of that pair. The kind string "gameId,groupId" keys both the observer
 * registry and the tasks map. onObserverCountChanged creates, restarts or removes a GroupTask for
 * a kind, and each task sends its request packet every 10 seconds on the scheduler. Replies come
 * back through the single message listener registered in the constructor, which decodes the pair
 * from the data and rebuilds the same kind.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sgt.utils.website.fdsapi.GameGroup;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public final class FdsGroupSubject extends ObserverSubject {

    public static byte[] getResponseBytes(Bundle bundle) {
        return bundle.getByteArray("response");
    }

    /**
     * Bundle key helpers shared by callers and by getObserverKind; a missing key reads as 0.
     */
    public static class GameGroupKeys {
        private static String gameIdKey = "GameId";
        private static String groupIdKey = "GroupId";
        public static void putGameAndGroup(int gameId, int groupId, Bundle bundle) {
            bundle.putInt(gameIdKey, gameId);
            bundle.putInt(groupIdKey, groupId);
        }
        public static int getGameId(Bundle bundle) { return bundle.getInt(gameIdKey); }
        public static int getGroupId(Bundle bundle) { return bundle.getInt(groupIdKey); }
    }

    @Override
    protected String getObserverKind(Bundle bundle) {
        // For game 3 and group 7 this gives "3,7", which must match the key the listener builds
        // from reply data.
        return GameGroupKeys.getGameId(bundle) + "," + GameGroupKeys.getGroupId(bundle);
    }

    public FdsGroupSubject(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
        int[] messageIds = {108};
        WebsiteServices.getConnection().addMessageListener(messageIds, listener);
    }

    @Override
    protected void onObserverCountChanged(Bundle bundle, int oldCount, int newCount) {
        final String gameGroupKey = getObserverKind(bundle);

        // The first observer of a pair creates and starts its task, and the last one leaving stops
        // it and drops it from tasks. A rise such as 1 to 2 restarts the schedule, so a request
        // goes out after 1 ms for the newcomer.
        if (oldCount == 0 && newCount > 0) {
            GroupTask task = new GroupTask(gameGroupKey, GameGroupKeys.getGameId(bundle), GameGroupKeys.getGroupId(bundle));
            tasks.put(gameGroupKey, task);
            task.start();
        } else if (oldCount > 0 && newCount == 0) {
            GroupTask task = tasks.get(gameGroupKey);
            if (task != null) {
                task.stop();
                tasks.remove(gameGroupKey);
            }

        } else if (newCount > oldCount) {
            GroupTask task = tasks.get(gameGroupKey);
            if (task != null) {
                task.stop();
                task.start();
            }
        }
    }

    @Override
    protected void onKindCountChanged(String kind, int newCount) {
        if (newCount == 0) {
            GroupTask task = tasks.get(kind);
            if (task != null) {
                task.stop();
                tasks.remove(kind);
            }
        }
    }

    private ScheduledExecutorService scheduler;
    private Map<String, GroupTask> tasks = new HashMap<String, GroupTask>();

    private class GroupTask
    {
        private String requestKey;
        private ScheduledFuture<?> timer = null;

        GroupTask(String gameGroupKey, int gameId, int groupId) {
            // The request payload is built once and resent unchanged on every tick.
            this.requestKey = GameGroup.buildGameGroupRequest(gameId, groupId);
        }

        private void start() {
            stop();
            if (timer == null) {
                // The first send comes after 1 ms, then every 10000 ms. cancel(false) in stop lets
                // a send in progress finish, and timer is cleared only when the cancel succeeds.
                timer = scheduler.scheduleAtFixedRate(sendTask, 1, 10000, TimeUnit.MILLISECONDS);
            }
        }

        private void stop() {
            if (timer != null && timer.cancel(false))
                timer = null;
        }

        private Runnable sendTask = new Runnable() {
            // called on pool thread
            @Override
            public void run() {
                // The request string is encoded with the platform default charset.
                WebsiteServices.getConnection().sendPacket(108, requestKey.getBytes());
            }
        };
    }

    private MessageListener listener = new MessageListener() {
        @Override
        public void onMessage(int msgId, byte[] data) {
            final Bundle cbData = new Bundle();
            cbData.putByteArray("response", data);

            GameGroup.GameGroupInfo info = new GameGroup.GameGroupInfo();
            // parseGameGroupInfo fills info from the raw reply, and the pair it yields decides
            // which observers receive the bytes.
            GameGroup.parseGameGroupInfo(data, info);
            final Bundle keyBundle = new Bundle();
            GameGroupKeys.putGameAndGroup(info.gameId, info.groupId, keyBundle);
            final String gameKey = getObserverKind(keyBundle);

            notifyObservers(gameKey, cbData);
        }
    };
}
