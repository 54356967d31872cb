/*
 * Receives marquee updates from MarqueeSubject and passes the parsed play data to a listener. The
 * public constructor takes an Android Handler, so dispatch posts the parse and the callback to
 * that handler's thread instead of running them inline. A null handler makes delivery inline
 * again. The private constructor uses native mode, where dispatch calls notifyNative instead of
 * parsing.
 */
package sgt.utils.website.observer;

import android.os.Bundle;
import android.os.Handler;

import sgt.utils.website.internal.observer.MarqueeSubject;
import sgt.utils.website.model.MarqueeManager;

public final class CompositeMarqueeObserver extends NativeObserver
{
    private CompositeMarqueeListener listener;

    public CompositeMarqueeObserver(CompositeMarqueeListener listener, Handler handler)
    {
        super(handler);
        assert listener != null : "CompositeMarqueeObserver Error construct parameter!!!";

        this.listener = listener;
    }

    @Override
    public String getApiName()
    {
        return MarqueeSubject.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        // Nothing is sent as a query argument.
        return null;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        MarqueeManager.MarqueePlayData data = MarqueeSubject.parseMarqueeData(bundle);

        listener.onResult(data);
    }

    private native void onChangeMarquee(MarqueeManager.MarqueePlayData data);

    public interface CompositeMarqueeListener
    {
        void onResult(MarqueeManager.MarqueePlayData data);
    }

    protected class CompositeMarqueeNativeListener implements CompositeMarqueeListener
    {
        @Override
        public void onResult(MarqueeManager.MarqueePlayData data)
        {
            // There is no try/catch here, so anything thrown by the native call propagates to
            // whoever invoked onResult.
            onChangeMarquee(data);
        }
    }

    private CompositeMarqueeObserver()
    {
        super(true);

        listener = new CompositeMarqueeNativeListener();
    }
}
