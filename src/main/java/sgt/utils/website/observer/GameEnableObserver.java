/*
 * Reports which games are enabled, using data from PeriodicRequestSubject. The bundle's bytes are
 * decoded by GameEnable.parseGameEnable into a list of GameEnable.Data, and that list goes
 * straight to the listener. No query arguments are sent. The public constructor delivers inline to
 * a caller's listener. The private one switches to native mode, and its listener forwards the list
 * to onResponse.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.List;

import sgt.utils.website.fdsapi.GameEnable;
import sgt.utils.website.internal.observer.PeriodicRequestSubject;

public final class GameEnableObserver extends NativeObserver
{
    public interface GameEnableListener
    {
        void onResult(List<GameEnable.Data> data);
    }

    protected class GameEnableNativeListener implements GameEnableListener
    {
        @Override
        public void onResult(List<GameEnable.Data> data)
        {
            // This forwards without catching, so a throw from the native side reaches the caller
            // of onResult.
            onResponse(data);
        }
    }
    private native void onResponse(List<GameEnable.Data> data);

    private GameEnableListener listener;

    public GameEnableObserver(GameEnableListener listener)
    {
        super(false);
        assert listener != null: "GameEnableObserver Error construct parameter!!!";

        this.listener = listener;
    }

    @Override
    public String getApiName()
    {
        return PeriodicRequestSubject.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        return null;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        listener.onResult(GameEnable.parseGameEnable(PeriodicRequestSubject.getBytes(bundle)));
    }

    private GameEnableObserver()
    {
        super(true);
        listener = new GameEnableNativeListener();
    }
}
