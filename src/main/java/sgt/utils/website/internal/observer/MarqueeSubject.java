/*
 * While observers exist, it pushes the current marquee item from MarqueeManager to every observer
 * at the manager's refresh interval, and it forwards start and stop commands to that manager.
 * MarqueeCommands post a bundle whose MessageId is 0 or 1 through the subject manager, and
 * onChanged dispatches on those same values. The first and last observer flip the playing flag.
 * pushTask reads that flag on the scheduler thread and cancels its own timer once it finds playing
 * cleared.
 */
package sgt.utils.website.internal.observer;

import android.os.Bundle;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sgt.utils.website.internal.ObserverSubject;
import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.model.MarqueeManager;
import sgt.utils.website.model.MarqueeManager.MarqueePlayData;

public final class MarqueeSubject extends ObserverSubject {

    static public class MarqueeCommands {
        public static void publishStart() {
            Bundle data = new Bundle();
            data.putInt("MessageId", 0);
            WebsiteServices.getSubjectManager().notifySubject(MarqueeSubject.class.getName(), data);
        }
        public static void publishStop() {
            Bundle data = new Bundle();
            data.putInt("MessageId", 1);
            WebsiteServices.getSubjectManager().notifySubject(MarqueeSubject.class.getName(), data);
        }
    }

    /**
     * Reverses the keys pushTask writes; an absent key gives the field's default value.
     */
    public static MarqueePlayData parseMarqueeData(Bundle cbData) {
        MarqueePlayData d = new MarqueePlayData();
        d.isTwinkling = cbData.getBoolean("isTwinkling");
        d.contentString = cbData.getString("contentString");
        d.type = cbData.getInt("type");
        return d;
    }

    public MarqueeSubject(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    protected String getObserverKind(Bundle bundle) {
        return "";
    }

    @Override
    protected void onObserverCountChanged(Bundle bundle, int oldCount, int newCount) {
        // Only the first observer arriving and the last one leaving matter; other count changes
        // leave playback as it is.
        if (oldCount == 0 && newCount > 0) {
            startPlaying();
        } else if (oldCount > 0 && newCount == 0) {
            stopPlaying();
        }
    }

    @Override
    protected void onKindCountChanged(String kind, int newCount) {
        if (newCount == 0) {
            stopPlaying();
        }
    }

    /**
     * This only clears the flag. pushTask cancels the timer on its next tick, so the stop takes
     * effect within one refresh interval.
     */
    private void stopPlaying() {
        playing = false;
    }

    private void startPlaying() {
        playing = true;
        // If playback restarts before pushTask has cancelled the old timer, that timer is kept and
        // simply sees playing true again.
        if (timer == null) {
            // An initial delay of 0 pushes the first item at once.
            timer = scheduler.scheduleAtFixedRate(pushTask, 0, MarqueeManager.getRefreshInterval(), TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onChanged(Bundle data) {
        // The cases 0 and 1 match the MessageId values that publishStart and publishStop put in
        // the bundle.
        switch(data.getInt("MessageId")) {
            case 0:
                MarqueeManager.start();
                break;
            case 1:
                MarqueeManager.stop();
                break;
            default:
                assert false : "CompositeMarqueeSubject publish unknown message!!!";
                break;
        }
    }

    private ScheduledFuture<?> timer = null;
    private ScheduledExecutorService scheduler;
    private boolean playing = false;

    private Runnable pushTask = new Runnable() {
        @Override
        public void run() {
            // Holds the monitor of the collection that getObservers returns while it reads playing
            // and changes timer.
            synchronized (getObservers()) {
                if (playing) {
                    MarqueePlayData data = MarqueeManager.getCurrMarquee();
                    // With no current item an empty MarqueePlayData is sent, so observers still
                    // get a tick carrying default values.
                    if (data == null)
                        data = new MarqueePlayData();

                    Bundle cbData = new Bundle();
                    cbData.putString("contentString", data.contentString);
                    cbData.putBoolean("isTwinkling", data.isTwinkling);
                    cbData.putInt("type", data.type);

                    notifyObservers(getObserverKind(null), cbData);
                } else {
                    if (timer != null && timer.cancel(false)) {
                        timer = null;
                    }
                }
            }
        }
    };
}
