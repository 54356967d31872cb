/*
 * Reads a member level from BinaryResponseSubject. MemberLevelParser turns the response bytes into
 * an int, and that value goes to the listener. No query bundle is built. The public constructor
 * delivers inline to a caller's listener. The private constructor turns on native mode, so
 * dispatch calls notifyNative.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import sgt.utils.website.fdsapi.MemberLevelParser;
import sgt.utils.website.internal.observer.BinaryResponseSubject;

public final class GetLevelDataObserver extends NativeObserver
{
    public interface LevelDataListener
    {
        void onResult(int level);
    }

    private native void onGetLeveldata(int level);

    private LevelDataListener listener;

    public GetLevelDataObserver(LevelDataListener listener)
    {
        super(false);
        assert listener != null: "GetLevelDataObserver Error construct parameter!!!";

        this.listener = listener;
    }

    protected class LevelDataNativeListener implements LevelDataListener
    {

        @Override
        public void onResult(int level)
        {
        }
    }

    @Override
    public String getApiName()
    {
        return BinaryResponseSubject.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        return null;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        // The parsed value is passed through unchanged, whatever the parser returns for a given
        // payload.
        int level = MemberLevelParser.parseMemberLevel(BinaryResponseSubject.getResponseBytes(bundle));

        listener.onResult(level);
    }
    private GetLevelDataObserver()
    {
        super(true);
        listener = new LevelDataNativeListener();
    }
}
