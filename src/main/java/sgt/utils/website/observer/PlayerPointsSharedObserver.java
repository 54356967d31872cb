/*
 * Reads pushes from BinaryPushSubject133 and decodes their bytes with BinaryPlayerPointParser into
 * a ModelRecords.Metrics. The five fields are then passed to the listener as doubles. It follows
 * PlayerPointsObserver except for the subject and the parser. Its listener interface has the same
 * signature but is a separate type, so one object must implement both interfaces to serve both
 * observers. The private constructor enables native mode.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import sgt.utils.website.fdsapi.BinaryPlayerPointParser;
import sgt.utils.website.internal.observer.BinaryPushSubject133;
import sgt.utils.website.model.ModelRecords;

public final class PlayerPointsSharedObserver extends NativeObserver
{
    public interface PlayerPointsSharedListener
    {
        void onResult(double minValue, double maxValue, double scale, double total, double average);
    }

    private native void onGetPlayerPoints(double minValue, double maxValue, double scale, double total, double average);

    private PlayerPointsSharedListener listener;

    public PlayerPointsSharedObserver(PlayerPointsSharedListener listener)
    {
        super(false);
        assert listener != null: "PlayerPointsSharedObserver Error construct parameter!!!";

        this.listener = listener;
    }

    @Override
    public String getApiName()
    {
        return BinaryPushSubject133.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        return null;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        // The parser fills this object in place, and a fresh instance is used per push.
        ModelRecords.Metrics data =  new ModelRecords.Metrics();

        BinaryPlayerPointParser.parseBinaryPlayerPoint(BinaryPushSubject133.getResponseBytes(bundle), data);

        // The values go out in the interface order min, max, scale, total, average; a reordering
        // would compile unnoticed because all five are doubles.
        listener.onResult(data.minValue, data.maxValue, data.scale, data.total, data.average);
    }

    protected class PlayerPointsSharedNativeListener implements PlayerPointsSharedListener
    {
        @Override
        public void onResult(double minValue, double maxValue, double scale, double total, double average)
        {
            // Anything the native callback throws is printed here and not rethrown to the caller
            // of onResult.
            try
            {
                onGetPlayerPoints(minValue, maxValue, scale, total, average);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

    }
    private PlayerPointsSharedObserver()
    {
        super(true);
        listener = new PlayerPointsSharedNativeListener();
    }
}
