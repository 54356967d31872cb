/*
 * Asks GameLMSubject about one game id and reports a boolean. createBundle writes gameId into a
 * new query bundle. parserAndTellListener turns the response string into a boolean through
 * ApiUtils.parseBooleanFlag and hands it to the listener. The private constructor builds the
 * native-mode variant, whose listener forwards the flag to onGetCheckGameLM and prints anything
 * thrown there.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import sgt.utils.website.api.ApiUtils;
import sgt.utils.website.internal.observer.GameLMSubject;

public final class CheckGameLMObserver extends NativeObserver
{
    public interface CheckGameLMListener
    {
        void onResult(boolean flag);
    }


    protected class CheckGameLMNativeListener implements CheckGameLMListener
    {
        @Override
        public void onResult(boolean flag)
        {
            try
            {
                onGetCheckGameLM(flag);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }
    private native void onGetCheckGameLM(boolean flag);

    private CheckGameLMListener listener = null;
    /**
     * This is set once by either constructor and sent with every query that createBundle builds.
     */
    private int gameId;

    public CheckGameLMObserver(CheckGameLMListener listener, int gameId)
    {
        super(false);
        assert listener != null: "CheckGameLMObserver Error construct parameter!!!";

        this.listener = listener;
        this.gameId = gameId;
    }

    @Override
    public String getApiName()
    {
        return GameLMSubject.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        Bundle queryBundle = new Bundle();
        GameLMSubject.GameIdKeys.putGameId(gameId, queryBundle);
        return queryBundle;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        // With no handler and native mode off, parsing and the callback run inline on the thread
        // that called dispatch, while dispatch still holds the observer's lock.
        listener.onResult(ApiUtils.parseBooleanFlag(GameLMSubject.getResponseString(bundle)));
    }

    private CheckGameLMObserver(int gameId)
    {
        super(true);

        listener = new CheckGameLMNativeListener();
        this.gameId = gameId;
    }
}
