/*
 * Tracks seat state per game and group by polling the connection with packet 109 and routing each
 * 109 reply to the observers of the matching group. Observers are grouped by the kind
 * "gameId,groupId", built from ids stored in their Bundle through GameGroupKeys. When a group
 * gains its first observer, a SeatPoller is created and stored in pollersByKey. It stops when the
 * group's count falls to zero. Replies are parsed with GameTableCodec only to find which group
 * they belong to; observers receive the raw bytes.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sgt.utils.website.fdsapi.GameTableCodec;
import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

/**
 * 獲得集團占位狀態
 */
public final class GroupSeatSubject extends ObserverSubject {
    /**
     * Supplied by the caller and shared by every SeatPoller of this subject.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Maps each "gameId,groupId" kind to its running poller; an entry exists only while that group
     * has observers.
     */
    private Map<String, SeatPoller> pollersByKey = new HashMap<>();

    private MessageListener responseListener = new MessageListener() {
        public void onMessage(int mainCode, byte[] message) {
            Bundle resultObserver = new Bundle();
            resultObserver.putByteArray("response", message);

            // make bundle to get key
            List<GameTableCodec.TableEntry> entries = GameTableCodec.parseTableList(message);
            // A reply with no table entries cannot be tied to a group, so it is dropped and no
            // observer is notified.
            if (entries.isEmpty()) {
                // if no entry, we did not know which key to notify, so ignore
            } else {
                // Only the first entry chooses the target group; a reply listing several groups
                // reaches just that first group's observers.
                GameTableCodec.TableEntry entry = entries.get(0);
                Bundle keyBundle = new Bundle();
                GameGroupKeys.putIds(entry.gameId, entry.groupId, keyBundle);
                String key = getObserverKind(keyBundle);
                notifyObservers(key, resultObserver);
            }
        }
    };

    public static byte[] getResponseBytes(Bundle arg) {
        return arg.getByteArray("response");
    }

    /**
     * Observers must put both ids into their Bundle with putIds before registering. A missing id
     * reads back as 0, because getInt falls back to 0.
     */
    public static class GameGroupKeys {
        private static String gameIdKey = "GameId";
        private static String groupIdKey = "GroupId";

        public static void putIds(int gameId, int groupId, Bundle group) {
            group.putInt(gameIdKey, gameId);
            group.putInt(groupIdKey, groupId);
        }

        public static int getGameId(Bundle group) {
            return group.getInt(gameIdKey);
        }

        public static int getGroupId(Bundle group) {
            return group.getInt(groupIdKey);
        }
    }


    public GroupSeatSubject(ScheduledExecutorService executor) {
        scheduler = executor;

        // register message listener
        int[] code = new int[]{109};
        WebsiteServices.getConnection().addMessageListener(code, responseListener);
    }

    /**
     * For example, gameId 5 and groupId 3 give the kind "5,3". A Bundle without ids gives "0,0".
     */
    protected String getObserverKind(Bundle arg) {
        int gameId = GameGroupKeys.getGameId(arg);
        int groupId = GameGroupKeys.getGroupId(arg);
        return gameId + "," + groupId;
    }

    /**
     * Removes the group's poller once its last observer is gone, so no poll keeps running for a
     * group nobody watches.
     */
    protected void onKindCountChanged(String groupKey, int newCount) {
        if (newCount == 0) {
            SeatPoller poller = pollersByKey.get(groupKey);
            if (poller != null) {
                poller.stop();
                pollersByKey.remove(groupKey);
            }
        }
    }

    /**
     * From 0 to 1 creates and starts a poller. From n to 0 stops and discards it. Any other growth
     * restarts the existing poller, so the newcomer gets a poll within about 1 ms instead of
     * waiting up to 10 s.
     */
    protected void onObserverCountChanged(Bundle arg, int oldCount, int newCount) {
        SeatPoller poller;

        String key = getObserverKind(arg);
        if (oldCount == 0 && newCount > 0) {
            int gameId = GameGroupKeys.getGameId(arg);
            int groupId = GameGroupKeys.getGroupId(arg);
            poller = new SeatPoller(key, gameId, groupId);
            pollersByKey.put(key, poller);
            poller.start();
        } else if (oldCount > 0 && newCount == 0) {
            poller = pollersByKey.get(key);
            if (poller != null) {
                poller.stop();
                pollersByKey.remove(key);
            }
        } else if (newCount > oldCount) {
            poller = pollersByKey.get(key);
            if (poller != null) {
                poller.stop();
                poller.start();
            }
        }
    }

    //***********************************************************
    //                 Internal implementation
    //***********************************************************

    private class SeatPoller {
        private String key;
        private ScheduledFuture<?> pollFuture = null;
        private Runnable pollTask = new Runnable() {
            public void run() {
                // Sends the prebuilt request text as bytes in the platform default charset.
                WebsiteServices.getConnection().sendPacket(109, key.getBytes());
            }
        };

        SeatPoller(String groupKey, int gameId, int groupId) {
            key = GameTableCodec.buildGameRequest(gameId, groupId);
        }

        /**
         * Stopping first avoids two schedules for one group. If the cancel fails, pollFuture stays
         * set and no new schedule is made.
         */
        private void start() {
            stop();
            if (pollFuture == null) {
                // The first poll runs after 1 ms, then every 10000 ms (10 s).
                pollFuture = scheduler.scheduleAtFixedRate(pollTask, 1, 10000, TimeUnit.MILLISECONDS);
            }
        }

        private void stop() {
            if (pollFuture != null) {
                // cancel(false) lets a poll that is already running finish. The future is cleared
                // only when the cancel succeeds.
                if (pollFuture.cancel(false)) {
                    pollFuture = null;
                }
            }
        }
    }
}
