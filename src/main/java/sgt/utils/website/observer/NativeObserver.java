/*
 * Base class for every observer here; it decides how a response bundle is delivered. dispatch
 * takes the object's lock and follows one of three paths. In native mode it hands the raw bundle
 * to notifyNative. Otherwise, with no handler, the subclass parses and notifies inline. With a
 * handler, the parse is posted to run later on that handler's thread.
 */
package sgt.utils.website.observer;

import android.os.Bundle;
import android.os.Handler;

public abstract class NativeObserver implements IObserver
{
    /**
     * The boolean constructor leaves this null, so those observers never post to a handler.
     */
    Handler handler = null;
    private boolean nativeMode = false;
    /**
     * This leaves nativeMode false, so delivery goes through the handler, or runs inline if the
     * handler is null.
     */
    protected NativeObserver(Handler handler)
    {
        this.handler = handler;
    }

    protected NativeObserver(boolean nativeMode)
    {
        this.nativeMode = nativeMode;
    }

    @Override
    public final void dispatch(final Bundle bundle)
    {
        // The lock serialises dispatches on one observer. A posted Runnable runs after the lock is
        // released, so parsing on the handler path is not covered by it.
        synchronized (this)
        {
            if(nativeMode)
            {
                try
                {
                    notifyNative(bundle);
                }
                catch (Throwable e)
                {
                    // Failures in the native path are printed and dropped, so dispatch itself does
                    // not throw in native mode.
                    e.printStackTrace();
                }
            }
            else if(handler == null)
            {
                parserAndTellListener(bundle);
            }
            else
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        parserAndTellListener(bundle);
                    }
                });
            }
        }
    }

    private native void notifyNative(Bundle bundle);
    protected abstract void parserAndTellListener(Bundle bundle);
}
