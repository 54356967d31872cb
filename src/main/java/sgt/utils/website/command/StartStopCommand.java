/*
 * Publishes a marquee start or stop, chosen by whichever of start or stopAndClear was called last
 * before execute. If neither was called, it publishes stop.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import sgt.utils.website.internal.observer.MarqueeSubject;

public final class StartStopCommand extends NativeCommand {

    /**
     * The builder methods return this, so calls chain, for example new
     * StartStopCommand().start().execute().
     */
    private boolean started = false;

    public StartStopCommand() {
        super(false);
    }

    public StartStopCommand start() {
        started = true;
        return this;
    }

    public StartStopCommand stopAndClear() {
        started = false;
        return this;
    }

    public void execute() {
        // Publishing failures are only printed, and notifyResult is never called, so callers get
        // no result.
        try {
            if (started) {
                MarqueeSubject.MarqueeCommands.publishStart();
            } else {
                MarqueeSubject.MarqueeCommands.publishStop();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void terminate() {
        // we don't need to implement this.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void parserAndTellListener() {

    }

}
