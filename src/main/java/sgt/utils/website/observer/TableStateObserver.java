/*
 * Queries GroupSeatSubject for one game and state pair and reports each table's info string.
 * createBundle writes both ids into a new bundle. parserAndTellListener decodes the response bytes
 * into GameTableCodec.TableEntry objects and copies out only their tableInfo fields, keeping the
 * same order. The private constructor sets native mode, with a listener that calls onGetTableState
 * directly.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.website.fdsapi.GameTableCodec;
import sgt.utils.website.internal.observer.GroupSeatSubject;

public final class TableStateObserver extends NativeObserver
{
    public interface TableStateListener
    {
        void onResult(List<String> data);
    }

    private int gameId;
    private int stateId;
    private TableStateListener listener;

    protected class TableStateNativeListener implements TableStateListener
    {
        @Override
        public void onResult(List<String> data)
        {
            onGetTableState(data);
        }
    }
    private native void onGetTableState(List<String> data);

    /**
     * The ids come before the listener here, unlike GameStateObserver, where the listener comes
     * first.
     */
    public TableStateObserver(int gameId, int stateId, TableStateListener listener)
    {
        super(false);
        this.gameId = gameId;
        this.stateId = stateId;
        this.listener = listener;
    }

    @Override
    public String getApiName()
    {
        return GroupSeatSubject.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        Bundle bundle = new Bundle();
        GroupSeatSubject.GameGroupKeys.putIds(gameId, stateId, bundle);

        return bundle;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        List<GameTableCodec.TableEntry> listData = GameTableCodec.parseTableList(GroupSeatSubject.getResponseBytes(bundle));
        // For example, three decoded entries give a three-string list that starts with entry 0's
        // tableInfo. Zero entries give an empty list, and the listener is still called.
        List<String> data = new ArrayList<String>();

        for (int i = 0; i < listData.size(); i++)
        {
            data.add(listData.get(i).tableInfo);
        }

        listener.onResult(data);
    }

    private TableStateObserver(int gameId, int stateId)
    {
        super(true);

        this.gameId = gameId;
        this.stateId = stateId;

        listener = new TableStateNativeListener();
    }
}
