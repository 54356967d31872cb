/*
 * Collects voice message records pushed through BinaryPushSubject1008. The bytes are parsed into a
 * list of ModelRecords.Item, and that list goes to the listener. Nothing is sent as a query. The
 * public constructor delivers inline on the thread that dispatches. The private one sets native
 * mode and installs a listener that forwards the list to onReceiveVoiceMessage, printing anything
 * thrown there.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.website.fdsapi.VoiceMessageListParser;
import sgt.utils.website.internal.observer.BinaryPushSubject1008;
import sgt.utils.website.model.ModelRecords;

public final class ReceiveVoiceMessageObserver extends NativeObserver
{
    private ReceiveVoiceMessageListener listener;

    public interface ReceiveVoiceMessageListener
    {
        void onResult(List<ModelRecords.Item> messageRecords);
    }

    protected class ReceiveVoiceMessageNativeListener implements ReceiveVoiceMessageListener
    {
        @Override
        public void onResult(List<ModelRecords.Item> messageRecords)
        {
            // A failure in the native callback is printed and dropped, so it never reaches the
            // caller of onResult.
            try
            {
                onReceiveVoiceMessage(messageRecords);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

    }
    private native void onReceiveVoiceMessage(List<ModelRecords.Item> messageRecords);

    public ReceiveVoiceMessageObserver(ReceiveVoiceMessageListener listener)
    {
        super(false);
        assert listener != null: "ReceiveVoiceMessageObserver Error construct parameter!!!";

        this.listener = listener;
    }

    @Override
    public String getApiName()
    {
        return BinaryPushSubject1008.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        return null;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        // The list starts empty for each push and the parser fills it. The listener always gets
        // this same non-null list, even when no record was parsed.
        ArrayList<ModelRecords.Item> data = new ArrayList<ModelRecords.Item>();
        VoiceMessageListParser.parseVoiceMessages(BinaryPushSubject1008.getResponseBytes(bundle), data);

        listener.onResult(data);
    }

    private ReceiveVoiceMessageObserver()
    {
        super(true);
        listener = new ReceiveVoiceMessageNativeListener();
    }
}
