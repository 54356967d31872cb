/*
 * Handles pushes from BinaryPushSubject137 that carry maintenance notifications. The push's bytes
 * are parsed into a list of ModelRecords.Stats, and that list goes to the listener. No query
 * arguments are sent. The public constructor keeps delivery inline on the thread that dispatches.
 * The private one enables native mode, and its listener forwards the list to
 * onGetMaintainNotification and prints anything thrown there.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.website.fdsapi.MaintainNotificationParser;
import sgt.utils.website.internal.observer.BinaryPushSubject137;
import sgt.utils.website.model.ModelRecords;

public final class MaintainNotificationObserver extends NativeObserver
{
    private MaintainNotificationListener listener;

    public MaintainNotificationObserver(MaintainNotificationListener listener)
    {
        super(false);
        assert listener != null: "MaintainNotificationObserver Error construct parameter!!!";

        this.listener = listener;
    }

    @Override
    public String getApiName()
    {
        return BinaryPushSubject137.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        return null;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        // The parser appends into this list, which starts empty for each push. Because the local
        // reference cannot be replaced by the call, the listener always receives this same
        // non-null list, possibly empty.
        ArrayList<ModelRecords.Stats> data = new ArrayList<ModelRecords.Stats>();
        MaintainNotificationParser.parseNotifications(BinaryPushSubject137.getResponseBytes(bundle), data);

        listener.onResult(data);
    }

    public interface MaintainNotificationListener
    {
        void onResult(List<ModelRecords.Stats> data);
    }

    protected class MaintainNotificationNativeListener implements MaintainNotificationListener
    {
        @Override
        public void onResult(List<ModelRecords.Stats> data)
        {
            try
            {
                // A failure in native code is printed and swallowed, so it never travels back up
                // through onResult.
                onGetMaintainNotification(data);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

    }
    private native void onGetMaintainNotification(List<ModelRecords.Stats> data);

    private MaintainNotificationObserver()
    {
        super(true);
        listener = new MaintainNotificationNativeListener();
    }
}
