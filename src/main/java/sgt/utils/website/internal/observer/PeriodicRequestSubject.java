/*
 * Sends a request packet with id 107 and no body every 30 seconds while there are observers, and
 * passes each reply as raw bytes under "bytes" to all of them through the single empty kind. The
 * reply listener is registered once in the constructor and stays attached, so only the outgoing
 * schedule depends on the observer count.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sgt.utils.website.internal.MessageListener;
import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;

public final class PeriodicRequestSubject extends ObserverSubject {

    @Override
    protected String getObserverKind(Bundle bundle) {return "";}

    public static byte[] getBytes(Bundle bundle) {
        return bundle.getByteArray("bytes");
    }

    public PeriodicRequestSubject(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
        int[] messageIds = {107};
        WebsiteServices.getConnection().addMessageListener(messageIds, listener);
    }

    @Override
    protected void onObserverCountChanged(Bundle bundle, int oldCount, int newCount) {
        // 0 to 1 starts the timer and the last observer leaving stops it. A rise such as 1 to 2
        // sends one extra request at once, so the newcomer need not wait up to 30 seconds.
        if (oldCount == 0 && newCount > 0) {
            startTimer();
        } else if (oldCount > 0 && newCount == 0) {
            stopTimer();
        } else if (newCount > oldCount) {
            WebsiteServices.getConnection().sendPacket(107, null);
        }
    }

    @Override
    protected void onKindCountChanged(String kind, int newCount) {
        if (newCount == 0) {
            stopTimer();
        }
    }

    /**
     * cancel(false) lets a send in progress finish, and timer is cleared only when the cancel
     * succeeds. startTimer schedules anew only when timer is null.
     */
    private void stopTimer() {
        // stop scheduler
        if (timer != null && timer.cancel(false))
            timer = null;
    }

    private void startTimer() {
        stopTimer();
        // The first send comes after 1 ms, then every 30000 ms.
        if (timer == null)
            timer = scheduler.scheduleAtFixedRate(pushTask, 1, 30000, TimeUnit.MILLISECONDS);
    }

    private Runnable pushTask = new Runnable() {
        // called on pool thread
        @Override
        public void run() {
            WebsiteServices.getConnection().sendPacket(107, null);
        }
    };

    private MessageListener listener = new MessageListener() {
        @Override
        public void onMessage(int msgId, byte[] content) {
            final Bundle cbData = new Bundle();
            cbData.putByteArray("bytes", content);
            notifyObservers(getObserverKind(null), cbData);
        }
    };

    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> timer = null;
}
