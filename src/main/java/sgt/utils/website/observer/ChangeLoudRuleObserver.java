/*
 * Watches BinaryMessageSubject for loud-rule changes and passes each one on as a
 * ModelRecords.Pair. NativeObserver.dispatch leads to parserAndTellListener, which decodes the
 * response bytes and calls the listener. The public constructor wires in a caller's listener and
 * delivers inline. The private constructor sets native mode, where dispatch hands the raw bundle
 * to notifyNative instead of parsing it here.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import sgt.utils.website.fdsapi.ChangeLoudRuleParser;
import sgt.utils.website.internal.observer.BinaryMessageSubject;
import sgt.utils.website.model.ModelRecords;

public final class ChangeLoudRuleObserver extends NativeObserver
{
    private ChangeLoudRuleListener listener;

    public ChangeLoudRuleObserver(ChangeLoudRuleListener listener)
    {
        super(false);
        assert listener != null: "ChangeLoudRuleObserver Error construct parameter!!!";

        this.listener = listener;
    }

    @Override
    public String getApiName()
    {
        return BinaryMessageSubject.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        // No query arguments are sent, so null is returned rather than an empty bundle.
        return null;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        // The parser fills this pair in place, and each dispatch makes its own pair.
        ModelRecords.Pair pair = new ModelRecords.Pair();
        ChangeLoudRuleParser.parseChangeLoudRule(BinaryMessageSubject.getResponseBytes(bundle),pair);

        listener.onResult(pair);
    }

    private native void onChangeLoudRule(ModelRecords.Pair data);

    public interface ChangeLoudRuleListener
    {
        void onResult(ModelRecords.Pair data);
    }

    protected class ChangeLoudRuleNativeListener implements ChangeLoudRuleListener
    {
        @Override
        public void onResult(ModelRecords.Pair data)
        {
            // Anything thrown by the native callback is printed and dropped, so it never reaches
            // the caller of onResult.
            try
            {
                onChangeLoudRule(data);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }
    private ChangeLoudRuleObserver()
    {
        super(true);

        listener = new ChangeLoudRuleNativeListener();
    }
}
