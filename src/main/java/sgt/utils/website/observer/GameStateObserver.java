/*
 * Asks FdsGroupSubject for one game and state pair and reports the answer as a string.
 * createBundle writes both ids into a new bundle on every call. parserAndTellListener decodes the
 * response bytes into a GameGroupInfo and passes on only its sendBuffer field. The private
 * constructor selects native mode, and its listener forwards the string to onGetGameState,
 * printing any failure.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import sgt.utils.website.fdsapi.GameGroup;
import sgt.utils.website.internal.observer.FdsGroupSubject;

public final class GameStateObserver extends NativeObserver
{
    public interface GameStateListener
    {
        void onResult(String data);
    }

    protected class GameStateNativeListener implements GameStateListener
    {
        @Override
        public void onResult(String data)
        {
            try
            {
                onGetGameState(data);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    private native void onGetGameState(String stateInfo);

    private GameStateListener listener = null;
    /**
     * The -1 values are only initializers, because both constructors overwrite gameId and stateId.
     */
    private int gameId = -1;
    private int stateId = -1;

    public GameStateObserver(GameStateListener listener, int gameId, int stateId)
    {
        super(false);
        assert listener != null : "GameStateObserver Error construct parameter!!!";

        this.listener = listener;
        this.gameId = gameId;
        this.stateId = stateId;
    }

    @Override
    public String getApiName()
    {
        return FdsGroupSubject.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        Bundle bundle = new Bundle();
        FdsGroupSubject.GameGroupKeys.putGameAndGroup(gameId, stateId, bundle);

        return bundle;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        // The parser fills this object in place, and a new one per response keeps separate
        // dispatches apart.
        GameGroup.GameGroupInfo info = new GameGroup.GameGroupInfo();

        GameGroup.parseGameGroupInfo(FdsGroupSubject.getResponseBytes(bundle),info);

        // Only sendBuffer reaches the listener; the other fields of info are dropped here.
        listener.onResult(info.sendBuffer);
    }

    private GameStateObserver(int gameId, int stateId)
    {
        super(true);

        listener = new GameStateNativeListener();
        this.gameId = gameId;
        this.stateId = stateId;
    }
}
