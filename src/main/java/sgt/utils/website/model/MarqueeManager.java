/*
 * Collects prize marquees, bulletins and voice messages from website observers and hands them out
 * one item per call through getCurrMarquee. start registers the bulletin and voice observers at
 * once, but registers the prize observer only after the format JSON has been fetched, because
 * prize lines are built from those formats. Observer callbacks post their parsing onto a private
 * handler thread and then update the static queues under the class lock, which start, stop and
 * getCurrMarquee also hold. getCurrMarquee serves voice messages first, then a visible system
 * bulletin, then cycles through three play states that each drain their own queue. stop
 * unregisters everything and resets all queues and play positions.
 */
package sgt.utils.website.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.api.ContentParser;
import sgt.utils.website.api.PrizeListApi;
import sgt.utils.website.observer.BulletinObserver;
import sgt.utils.website.observer.MarqueeObserver;
import sgt.utils.website.observer.ReceiveVoiceMessageObserver;
import sgt.utils.website.request.GetMarqueeFormatRequest;

public final class MarqueeManager {
    /**
     * Pending format request. It is non-null from send until the formats arrive or stop runs, and
     * while it is set start sends no second request.
     */
    private static GetMarqueeFormatRequest requestClient = null;

    private static boolean started = false;
    /**
     * Format templates keyed by type, game and prize code. It is null until the format response
     * arrives and again after stop, and prize deliveries are dropped while it is null.
     */
    private static JSONObject cachedJson = null;

    /**
     * Holds at most the latest system bulletin (typeId 4); see BulletinQueue.refresh.
     */
    private static BulletinQueue<BulletinEntry> bulletinQueue = new BulletinQueue<BulletinEntry>();
    /**
     * Prize entries with typeId 1, played in the Marquee_JP state.
     */
    private static NormalQueue<MarqueeEntry> normalQueue = new NormalQueue<MarqueeEntry>();
    /**
     * Bulletins of every type other than 4. Each delivery replaces them, and they are played on
     * the Bulletin turn.
     */
    private static SyncQueue<ApiEntry> apiBulletinQueue = new SyncQueue<ApiEntry>();

    /**
     * Prize entries of all other types, including the type 5 fallback, played in the
     * Marquee_Normal_And_Bulletin_Normal state.
     */
    private static NormalQueue<MarqueeEntry> jpQueue = new NormalQueue<MarqueeEntry>();

    /**
     * Priority-1 voice messages in arrival order. getCurrMarquee returns and removes the head
     * before anything else, and stop does not clear this list.
     */
    private static List<ModelRecords.Item> voiceMessages = new ArrayList<ModelRecords.Item>();

    /**
     * Play states in cycle order. getCurrMarquee moves to the next ordinal, wrapping, when a
     * state's round finishes, and uses the ordinal to find the states that come earlier.
     */
    private enum PlayLoopState {
        Bulletin_System,
        Marquee_JP,
        Marquee_Normal_And_Bulletin_Normal
    };
    private static PlayLoopState playState = PlayLoopState.Bulletin_System;

    /**
     * Turns inside the last play state: the four NormalMarquee turns each take one jpQueue entry,
     * Bulletin takes one apiBulletinQueue entry, and Bulletin_End closes the round once jpQueue is
     * exhausted.
     */
    private enum MarqueePlayTurns {
        NormalMarquee_1,
        NormalMarquee_2,
        NormalMarquee_3,
        NormalMarquee_4,
        Bulletin,
        Bulletin_End,
        ;
        /**
         * Starting turn, used both to set playTurn initially and to reset it in stop.
         */
        static MarqueePlayTurns current = MarqueePlayTurns.NormalMarquee_1;
    }
    private static MarqueePlayTurns playTurn = MarqueePlayTurns.current;

    /**
     * Each queue has three lists: active holds entries not yet played, played holds shown entries
     * that may be shown again, and waiting holds played entries requeued for another pass. An
     * entry can be in played and waiting at once, which is why trim removes from both.
     */
    private static class MarqueeQueue<T extends Playable> {
        protected List<T> active = new ArrayList<T>();
        protected List<T> played = new ArrayList<T>();
        protected List<T> waiting = new ArrayList<T>();

        boolean hasActive() {
            return !active.isEmpty();
        }

        /**
         * Entries only in played do not count, so requeuePlayed must move them to waiting before
         * they can play again.
         */
        boolean isExhausted() {
            return active.isEmpty() && waiting.isEmpty();
        }

        /**
         * Appends without removing anything from played, so each call gives every played entry one
         * more place in waiting.
         */
        void requeuePlayed() {
            waiting.addAll(played);
        }

        /**
         * Fresh entries come before requeued ones. A fresh entry moves to played only while it
         * still has plays left. A requeued entry is dropped from played on the take that leaves it
         * with none: a MarqueeEntry starting at 10 leaves on its tenth take. With both lists empty
         * it logs a warning and returns null, so callers check isExhausted or hasActive first.
         */
        T take() {
            T result = null;
            if (!active.isEmpty()) {
                result = active.remove(0);
                result.onPlayed();
                if (result.isReplayable()) {
                    played.add(result);
                }
            } else if (!waiting.isEmpty()) {
                result = waiting.remove(0);
                result.onPlayed();
                if (!result.isReplayable()) {
                    played.remove(result);
                }
            } else {
                RemoteLogger.warn("Marquee", "getAvailableMarquee...isEmpty...call when state error");
            }
            return result;
        }

        /**
         * Caps active plus played at maxFullSize. If active alone has reached the cap, all replay
         * history is dropped first. Then the oldest played entries are removed (also from
         * waiting), and only once played is empty the oldest active ones. With cap 50: active 30
         * and played 25 give excess 5, removing five played entries; active 55 clears played and
         * waiting, then removes the five oldest active entries.
         */
        void trim(int maxFullSize) {
            final int maxFreshSize = maxFullSize;
            if (active.size() >= maxFreshSize) {
                played.clear();
                waiting.clear();
            }
            int excess = active.size() + played.size() - maxFullSize;
            while (excess > 0) {
                excess--;
                if (!played.isEmpty()) {
                    T first = played.remove(0);
                    waiting.remove(first);
                } else {
                    active.remove(0);
                }
            }
        }

        void clear() {
            active.clear();
            played.clear();
            waiting.clear();
        }
    }

    /**
     * Queue whose contents are replaced by each delivery instead of appended to.
     */
    private static class SyncQueue<T extends Playable> extends MarqueeQueue<T> {
        /**
         * Rebuilds active and played from the full updated list, matching entries by getOrder. An
         * item matching an already played entry keeps that earlier object in played, so it does
         * not come back as fresh. Every other item becomes active, including ones that were active
         * but unplayed. Played entries absent from the update leave waiting. Example: played {3,5}
         * and updated {5,7} give played {5} and active {7}, and 3 is removed from waiting.
         */
        void refresh(List<T> updated) {
            List<T> snapshot = new ArrayList<T>(played);
            active.clear();
            played.clear();
            for (T item : updated) {
                boolean found = false;
                for (T previous : snapshot) {
                    if (item.getOrder() == previous.getOrder()) {
                        played.add(previous);
                        snapshot.remove(previous);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    active.add(item);
                }
            }
            waiting.removeAll(snapshot);
        }
    }

    /**
     * Keeps a single bulletin: refresh discards all but the last delivered item.
     */
    private static class BulletinQueue<T extends Playable> extends SyncQueue<T> {
        @Override
        void refresh(List<T> updated) {
            // This mutates the caller's list, which afterwards holds only its former last element;
            // the bulletin observer relies on that when it reads get(0).
            while (updated.size() > 1) {
                updated.remove(0);
            }
            super.refresh(updated);
        }

        /**
         * Reads without consuming, so pollBulletin returns the same visible bulletin on every
         * call. Returns null when active and played are both empty; waiting is not consulted.
         */
        T peekFirst() {
            T result = null;
            if (!active.isEmpty()) {
                result = active.get(0);
            } else if (!played.isEmpty()) {
                result = played.get(0);
            }
            return result;
        }
    }

    /**
     * Append-only queue that remembers the order of the last appended entry, so repeated
     * deliveries can be filtered.
     */
    private static class NormalQueue<T extends Playable> extends MarqueeQueue<T> {
        /**
         * With -1.0, every non-negative sid counts as new after construction or clear.
         */
        private double lastOrder = -1.0;

        /**
         * With lastOrder 120, sids 118 and 120 count as already seen and 121 as new.
         */
        boolean isNotNewer(double order) {
            return order <= lastOrder;
        }

        /**
         * lastOrder takes the order of the batch's last entry, not its largest, so the filter
         * skips everything added only when the batch ends with its highest order. An empty batch
         * leaves lastOrder unchanged.
         */
        void append(List<T> additional) {
            if (!additional.isEmpty()) {
                active.addAll(additional);
                lastOrder = active.get(active.size() - 1).getOrder();
            }
        }

        /**
         * Resets lastOrder too, so after stop the next delivery is accepted in full.
         */
        @Override
        void clear() {
            super.clear();
            lastOrder = -1.0;
        }
    }

    /**
     * Splits each delivery into system bulletins (typeId 4) and other bulletins, then replaces
     * both bulletin queues on the handler thread. Deliveries that arrive while not started are
     * ignored.
     */
    private final static BulletinObserver bulletinObserver = new BulletinObserver(new BulletinObserver.BulletinListener() {
        @Override
        public void deliver(final List<ContentParser.ContentItem> items) {
            Runnable backgroundWork = new Runnable() {
                @Override
                public void run() {
                    // Locks the class of this anonymous Runnable, which serializes bulletin
                    // processing apart from the class lock taken below.
                    synchronized (getClass()) {
                        List<BulletinEntry> newBulletins = new ArrayList<BulletinEntry>();
                        List<ApiEntry> newApi = new ArrayList<ApiEntry>();
                        for (ContentParser.ContentItem item : items) {
                            // Items with a negative sid are skipped.
                            if (item.sid < 0) {
                                continue;
                            }
                            if (item.typeId == 4) {
                                BulletinEntry entry = new BulletinEntry(item);
                                // A zero sleepSeconds marks the bulletin hidden; pollBulletin only
                                // shows visible ones.
                                entry.visible = 0 != item.sleepSeconds;
                                newBulletins.add(entry);
                            } else {
                                newApi.add(new ApiEntry(item));
                            }
                        }
                        synchronized (MarqueeManager.class) {
                            bulletinQueue.refresh(newBulletins);
                            // After refresh, newBulletins holds only the last delivered bulletin.
                            // If that bulletin was already played, the queue keeps the earlier
                            // object, so the latest visible flag is copied onto whatever the queue
                            // now holds first.
                            if (!newBulletins.isEmpty()) {
                                bulletinQueue.peekFirst().visible = newBulletins.get(0).visible;
                            }
                            bulletinQueue.trim(50);
                            apiBulletinQueue.refresh(newApi);
                            apiBulletinQueue.trim(50);
                        }
                    }
                }
            };
            // started is checked under the class lock, so no work is posted once stop has run.
            synchronized (MarqueeManager.class) {
                if (started) {
                    handler.post(backgroundWork);
                }
            }
        }
    });

    /**
     * ApiEntry with the visibility flag that pollBulletin checks.
     */
    private static class BulletinEntry extends ApiEntry {
        boolean visible = false;

        BulletinEntry(ContentParser.ContentItem item) {
            super(item);
        }
    }

    private static class MarqueeEntry implements Playable {
        MarqueeContent content;
        /**
         * Plays left. take decrements it before deciding whether the entry stays in played.
         */
        long remaining = 10;

        MarqueeEntry(MarqueeContent item) {
            content = item;
        }

        @Override
        public void onPlayed() {
            remaining--;
        }

        @Override
        public boolean isReplayable() {
            return remaining > 0;
        }

        @Override
        public double getOrder() {
            // Parses the order string the prize observer wrote from the sid. Double.valueOf throws
            // NumberFormatException on a non-numeric string.
            return Double.valueOf(content.order);
        }

        @Override
        public String getContent() {
            return content.text;
        }

        @Override
        public boolean isTwinkling() {
            // sortKey holds the prize value, so prizes worth 100000 or more are shown twinkling.
            return content.sortKey >= 100000;
        }

        @Override
        public int getType() {
            // type holds the typeId, written as a decimal string by the prize observer.
            return Integer.parseInt(content.type);
        }
    }

    /**
     * Bulletin wrapper with no play limit: it is always replayable, and its order is the sid,
     * which SyncQueue.refresh uses to match deliveries.
     */
    private static class ApiEntry implements Playable {
        ContentParser.ContentItem source;

        ApiEntry(ContentParser.ContentItem item) {
            source = item;
        }

        @Override
        public void onPlayed() {
        }

        @Override
        public boolean isReplayable() {
            return true;
        }

        @Override
        public double getOrder() {
            return source.sid;
        }

        @Override
        public String getContent() {
            return source.content;
        }

        @Override
        public int getType() {
            return source.typeId;
        }

        @Override
        public boolean isTwinkling() {
            return false;
        }
    }

    /**
     * Common view used by the queues and getCurrMarquee. take calls onPlayed before it checks
     * isReplayable.
     */
    private interface Playable {
        void onPlayed();
        boolean isReplayable();
        double getOrder();
        String getContent();
        int getType();
        boolean isTwinkling();
    }

    /**
     * Turns each prize delivery into formatted marquee lines on the handler thread. Lines with
     * typeId 1 are appended to normalQueue and all others to jpQueue.
     */
    private final static MarqueeObserver marqueeObserver = new MarqueeObserver(new MarqueeObserver.MarqueeListener() {
        @Override
        public void deliver(final List<PrizeListApi.PrizeItem> items) {
            Runnable backgroundWork = new Runnable() {
                @Override
                public void run() {
                    // Read once before locking. If no formats are cached, as after stop, the
                    // delivery is dropped.
                    final JSONObject formats = cachedJson;
                    if (formats == null) {
                        return;
                    }
                    synchronized (getClass()) {
                        List<PrizeListApi.PrizeItem> unseenItems = new ArrayList<PrizeListApi.PrizeItem>();
                        // Items are filtered by each queue's lastOrder under the class lock, but
                        // the formatting below runs without that lock held.
                        synchronized (MarqueeManager.class) {
                            for (PrizeListApi.PrizeItem item : items) {
                                boolean seen = item.typeId == 1
                                        ? normalQueue.isNotNewer(item.sid)
                                        : jpQueue.isNotNewer(item.sid);
                                if (!seen) {
                                    unseenItems.add(item);
                                }
                            }
                        }

                        List<MarqueeEntry> newNormal = new ArrayList<MarqueeEntry>();
                        List<MarqueeEntry> newJp = new ArrayList<MarqueeEntry>();

                        for (PrizeListApi.PrizeItem item : unseenItems) {
                            MarqueeContent content = new MarqueeContent();
                            // Format key: the typeId, the gameId as four digits, then a two-digit
                            // prize code, which is 00 for typeId 2. Example: typeId 1, gameId 25
                            // and prizeType "3" give "1002503"; for other types prizeType must
                            // parse as an int.
                            StringBuilder key = new StringBuilder(8);
                            key.append(item.typeId);
                            key.append(String.format("%04d", item.gameId));
                            if (item.typeId == 2) {
                                key.append(String.format("%02d", 0));
                            } else {
                                key.append(String.format("%02d", Integer.parseInt(item.prizeType)));
                            }
                            // optString returns an empty string for a missing key, so an empty
                            // result means this item has no template.
                            String format = formats.optString(key.toString());
                            if (format != null && format.length() > 0) {
                                content.order = Double.toString(item.sid);
                                content.type = Integer.toString(item.typeId);
                                content.marqueeId = Integer.toString(item.gameId);
                                content.subId = Integer.toString(item.groupId);
                                if (item.gameId == 1118 || item.gameId == 1126) {
                                    // these games take the prize type as the second format argument
                                    int paramCount = item.content.split(",").length;
                                    Object[] params = new Object[paramCount + 1];
                                    String[] parts = item.content.split(",");
                                    params[0] = parts[0];
                                    params[1] = item.prizeType;
                                    for (int index = 2; index <= paramCount; index++) {
                                        params[index] = parts[index - 1];
                                    }
                                    content.text = String.format(format, params);
                                } else {
                                    // Each comma-separated field of content becomes one format
                                    // argument, in order.
                                    content.text = String.format(format, (Object[]) item.content.split(","));
                                }
                                // sortKey is compared with 100000 by MarqueeEntry.isTwinkling.
                                content.sortKey = item.prizeValue;
                                MarqueeEntry entry = new MarqueeEntry(content);
                                if (item.typeId == 1) {
                                    newNormal.add(entry);
                                } else {
                                    RemoteLogger.verbose("Marquee", String.format("MarqueeObserver.onResponse normalMarqueeList.add %s %s", entry.content.order, entry.content.text));
                                    newJp.add(entry);
                                }
                            } else if (item.typeId == 5) {
                                String[] parts = item.content.split(",");
                                content.order = Double.toString(item.sid);
                                content.type = Integer.toString(item.typeId);
                                content.marqueeId = Integer.toString(item.gameId);
                                content.subId = Integer.toString(item.groupId);
                                content.text = String.format("恭喜！！玩家【 %1$s 】達成集字活動，成功兌換 %2$s 乙張！", parts[1], parts[2]);
                                content.sortKey = item.prizeValue;
                                MarqueeEntry entry = new MarqueeEntry(content);
                                RemoteLogger.verbose("Marquee", String.format("MarqueeObserver.onResponse normalMarqueeList.add %s %s", entry.content.order, entry.content.text));
                                newJp.add(entry);
                            }
                        }

                        // Both batches are appended in one locked step, and each queue is capped
                        // at 50 entries across active and played.
                        synchronized (MarqueeManager.class) {
                            jpQueue.append(newJp);
                            jpQueue.trim(50);
                            normalQueue.append(newNormal);
                            normalQueue.trim(50);
                        }
                    }

                }
            };
            synchronized (MarqueeManager.class) {
                if (started) {
                    handler.post(backgroundWork);;
                }
            }
        }
    });

    /**
     * Keeps only priority-1 voice messages, adding them on the calling thread instead of posting
     * to the handler.
     */
    private final static ReceiveVoiceMessageObserver voiceObserver = new ReceiveVoiceMessageObserver(new ReceiveVoiceMessageObserver.ReceiveVoiceMessageListener() {
        @Override
        public void onResult(List<ModelRecords.Item> items) {
            for (ModelRecords.Item item : items) {
                if (item.priority == 1) {
                    voiceMessages.add(item);
                }
            }
        }
    });

    /**
     * Handler on a daemon thread started when the class loads. Both content observers post here,
     * so deliveries are processed one after another.
     */
    private static Handler handler;

    static {
        HandlerThread thread = new HandlerThread("MarqueeManager");
        thread.setDaemon(true);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Does nothing while already started. Bulletin and voice observers are added at once. Prize
     * deliveries are subscribed directly if formats are cached; otherwise the format request is
     * sent and responseCallback subscribes when it arrives. If an earlier request is still
     * pending, nothing is sent.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        if (cachedJson == null) {
            if (requestClient == null) {
                requestClient = new GetMarqueeFormatRequest(responseCallback);
                requestClient.send();
            }
        } else {
            addMarqueeObserver();
        }

        addBulletinObserver();
        addVoiceObserver();
    }

    /**
     * Unsubscribes first, then drops the pending request and cached formats. A late format
     * response therefore finds started false and does not subscribe. All four queues and both play
     * positions are reset.
     */
    public static synchronized void stop() {
        removeBulletinObserver();
        removeVoiceObserver();
        removeMarqueeObserver();
        if (requestClient != null) {
            requestClient.terminate();
            requestClient = null;
        }
        cachedJson = null;
        started = false;
        bulletinQueue.clear();
        normalQueue.clear();
        apiBulletinQueue.clear();
        jpQueue.clear();
        playState = PlayLoopState.Bulletin_System;
        playTurn = MarqueePlayTurns.current;
    }

    /**
     * Returns the next item to show, or null when nothing is available.
     */
    public synchronized static MarqueePlayData getCurrMarquee() {
        PlayLoopState[] playStates = PlayLoopState.values();
        MarqueePlayTurns[] playTurns = MarqueePlayTurns.values();
        MarqueePlayData result = null;
        // The oldest voice message is consumed and shown with type 6 as "title: detail".
        if (voiceMessages.size() > 0) {
            ModelRecords.Item voiceMsg = voiceMessages.get(0);
            result = new MarqueePlayData();
            result.contentString = voiceMsg.title + ": " + voiceMsg.detail;
            result.isTwinkling = false;
            result.type = 6;
            voiceMessages.remove(0);
        } else {
            result = pollBulletin();
            if (null == result) {
                // States with a lower ordinal than the current one have already had their turn;
                // fresh entries in their queues are served now. Bulletin_System checks nothing,
                // Marquee_JP checks bulletinQueue, and Marquee_Normal_And_Bulletin_Normal checks
                // bulletinQueue, then normalQueue.
                int remainingLoops = playState.ordinal();
                for (int i = 0; i < remainingLoops && result == null; i++) {
                    switch (playStates[i]) {
                        case Bulletin_System:
                            result = pollQueue(bulletinQueue);
                            break;
                        case Marquee_JP:
                            result = pollQueue(normalQueue);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (result == null) {
                List<MarqueeQueue> candidates = new ArrayList<MarqueeQueue>();
                Playable play = null;
                // At most four passes, one per state plus one, so cycling through states with
                // nothing to play ends with null instead of looping.
                for (int i = 0; (i < 1 + playStates.length) && (result == null); i++) {
                    boolean roundFinished = true;
                    candidates.clear();
                    // Each state adds the queue of the state after it to candidates. When its
                    // round finishes, that queue's played entries are requeued, so the next state
                    // can replay them.
                    switch (playState) {
                        case Bulletin_System:
                            candidates.add(normalQueue);
                            if (!bulletinQueue.isExhausted()) {
                                play = bulletinQueue.take();
                                roundFinished = false;
                            }
                            break;
                        case Marquee_JP:
                            candidates.add(jpQueue);
                            if (!normalQueue.isExhausted()) {
                                play = normalQueue.take();
                                roundFinished = false;
                            }
                            break;
                        case Marquee_Normal_And_Bulletin_Normal:
                            candidates.add(bulletinQueue);
                            roundFinished = false;
                            // Steps through turns until one yields an entry or Bulletin_End finds
                            // jpQueue exhausted. Example from NormalMarquee_1 with jpQueue empty
                            // and one api bulletin: the four jp turns yield nothing, Bulletin
                            // returns the bulletin, and the next call starts at Bulletin_End,
                            // which ends the round.
                            do {
                                switch (playTurn) {
                                    case Bulletin:
                                        // Api bulletins are requeued as soon as they run out, so
                                        // they repeat without waiting for the round to end.
                                        if (apiBulletinQueue.isExhausted()) {
                                            apiBulletinQueue.requeuePlayed();
                                        }
                                        if (!apiBulletinQueue.isExhausted()) {
                                            play = apiBulletinQueue.take();
                                        }
                                        break;
                                    case Bulletin_End:
                                        if (jpQueue.isExhausted()) {
                                            roundFinished = true;
                                        }
                                        break;
                                    default:
                                        if (!jpQueue.isExhausted()) {
                                            play = jpQueue.take();
                                        }
                                        break;
                                }
                                // Advances after every turn, wrapping from Bulletin_End to
                                // NormalMarquee_1, so the position carries over between calls.
                                playTurn = playTurns[(playTurn.ordinal() + 1) % playTurns.length];
                            } while ((play == null) && (!roundFinished));
                            break;
                        default:
                            roundFinished = true;
                    }
                    if (play != null) {
                        result = new MarqueePlayData();
                        result.contentString = play.getContent();
                        result.isTwinkling = play.isTwinkling();
                        result.type = play.getType();
                    }
                    if (roundFinished) {
                        playState = playStates[(playState.ordinal() + 1) % playStates.length];
                        for (final MarqueeQueue q: candidates) {
                            q.requeuePlayed();
                        }
                    }
                }
            }
        }
        if (result != null) {
            RemoteLogger.verbose("Marquee", String.format("getCurrMarquee [%b] [%s]", result.isTwinkling, result.contentString));
        }
        return result;
    }

    /**
     * Returns the same bulletin on every call while its visible flag is set, so it takes
     * precedence over all queued entries until a delivery hides or replaces it.
     */
    private static MarqueePlayData pollBulletin() {
        MarqueePlayData result = null;
        BulletinEntry play = bulletinQueue.peekFirst();
        if (play != null && ((BulletinEntry) play).visible) {
            result = new MarqueePlayData();
            result.contentString = play.getContent();
            result.isTwinkling = play.isTwinkling();
            result.type = play.getType();            
        }
        return result;
    }

    /**
     * Only fresh (active) entries count, so requeued entries never pre-empt the current state.
     */
    private static <T extends Playable> MarqueePlayData pollQueue(MarqueeQueue<T> queueObj) {
        MarqueePlayData result = null;
        if (queueObj.hasActive()) {
            T play = queueObj.take();
            result = new MarqueePlayData();
            result.contentString = play.getContent();
            result.isTwinkling = play.isTwinkling();
            result.type = play.getType();
        }
        return result;
    }

    public static int getRefreshInterval() {
        // Milliseconds, that is 8 seconds.
        return 8 * 1000;
    }

    /**
     * On success, caches the formats and subscribes to prize deliveries only if still started;
     * requestClient is cleared either way, so a later start may request again. On error,
     * requestClient stays set, so start sends no new request until stop clears it.
     */
    private static GetMarqueeFormatRequest.Listener responseCallback = new GetMarqueeFormatRequest.Listener() {
        @Override
        public void onMarqueeFormatLoaded(JSONObject response) {
            RemoteLogger.verbose("Marquee", response);
            synchronized (MarqueeManager.class) {
                if (started) {
                    cachedJson = response;
                    addMarqueeObserver();
                }
                requestClient = null;
            }
        }

        @Override
        public void onError(String error) {
            RemoteLogger.error("receive marquee format error:\n" + error);
        }
    };

    /**
     * getInstance may return null or throw a RuntimeException; either way the observer is not
     * added and the exception is only printed. The five methods below handle failures the same
     * way.
     */
    private static void addMarqueeObserver() {
        WebsiteFacade website;
        try {
            website = WebsiteFacade.getInstance();
            if (null != website) {
                website.addObserver(marqueeObserver);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void removeMarqueeObserver() {
        WebsiteFacade website;
        try {
            website = WebsiteFacade.getInstance();
            if (null != website) {
                website.removeObserver(marqueeObserver);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void addBulletinObserver() {
        WebsiteFacade website;
        try {
            website = WebsiteFacade.getInstance();
            if (null != website) {
                website.addObserver(bulletinObserver);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void removeBulletinObserver() {
        WebsiteFacade website;
        try {
            website = WebsiteFacade.getInstance();
            if (null != website) {
                website.removeObserver(bulletinObserver);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void addVoiceObserver() {
        WebsiteFacade website;
        try {
            website = WebsiteFacade.getInstance();
            if (null != website) {
                website.addObserver(voiceObserver);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void removeVoiceObserver() {
        WebsiteFacade website;
        try {
            website = WebsiteFacade.getInstance();
            if (null != website) {
                website.removeObserver(voiceObserver);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returned by getCurrMarquee: the text, the twinkle flag, and the type (6 for voice messages,
     * otherwise the source's typeId).
     */
    public static class MarqueePlayData {
        public String contentString = "";
        public boolean isTwinkling = false;
        public int type = 0;
    }

}
