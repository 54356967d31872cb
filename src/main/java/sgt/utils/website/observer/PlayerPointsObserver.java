/*
 * Turns BinaryPushSubject112 pushes into five point metrics for a listener. PlayerPointParser
 * fills a ModelRecords.Metrics from the response bytes, and its minValue, maxValue, scale, total
 * and average fields are passed on as separate doubles. No query arguments are sent. The private
 * constructor builds the native-mode variant, whose listener forwards the same five values to
 * onGetPlayerPoints and prints anything thrown there.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import sgt.utils.website.fdsapi.PlayerPointParser;
import sgt.utils.website.internal.observer.BinaryPushSubject112;
import sgt.utils.website.model.ModelRecords;

public final class PlayerPointsObserver extends NativeObserver
{
    private PlayerPointsListener listener;

    public PlayerPointsObserver(PlayerPointsListener listener)
    {
        super(false);
        assert listener != null: "PlayerPointsObserver Error construct parameter!!!";

        this.listener = listener;
    }

    @Override
    public String getApiName()
    {
        return BinaryPushSubject112.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        return null;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        // A new Metrics is created for each push and filled in place by the parser.
        ModelRecords.Metrics data = new ModelRecords.Metrics();
        PlayerPointParser.parsePlayerPoint(BinaryPushSubject112.getResponseBytes(bundle), data);

        // The order must match the interface: min, max, scale, total, average. All five are
        // doubles, so swapping two of them would still compile and silently mislabel the values.
        listener.onResult(data.minValue, data.maxValue, data.scale, data.total, data.average);
    }

    public interface PlayerPointsListener
    {
        void onResult(double minValue, double maxValue, double scale, double total, double average);
    }

    protected class PlayerPointsNativeListener implements PlayerPointsListener
    {
        @Override
        public void onResult(double minValue, double maxValue, double scale, double total, double average)
        {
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
    private native void onGetPlayerPoints(double minValue, double maxValue, double scale, double total,  double average);

    private PlayerPointsObserver()
    {
        super(true);
        listener = new PlayerPointsNativeListener();
    }
}
