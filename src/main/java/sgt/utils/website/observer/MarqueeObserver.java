/*
 * Parses marquee prize JSON from a bundle into PrizeItem objects for one listener.
 * parserAndTellListener pulls the JSON through MarqueeSubject2, parses it with PrizeListApi and
 * calls deliver. getApiName ties the observer to MarqueeSubject2 by its class name, and
 * createBundle returns null.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.List;

import org.json.JSONException;

import sgt.utils.website.api.PrizeListApi;
import sgt.utils.website.api.PrizeListApi.PrizeItem;
import sgt.utils.website.internal.observer.MarqueeSubject2;

/**
 * 跑馬燈
 */
public final class MarqueeObserver extends NativeObserver {

    private MarqueeListener listener = null;

    public MarqueeObserver(MarqueeListener listener) {
        super(false);
        assert listener != null : "MarqueeObserver Error construct parameter!!!";
        this.listener = listener;
    }

    @Override
    public Bundle createBundle() {
        return null;
    }

    @Override
    public String getApiName() {
        return MarqueeSubject2.class.getName();
    }


    @Override
    protected void parserAndTellListener(Bundle bundle) {
        try {
            List<PrizeItem> prizeList = PrizeListApi.parsePrizeList(MarqueeSubject2.getMarqueeJson(bundle));
            listener.deliver(prizeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface MarqueeListener {
        void deliver(List<PrizeItem> prizeList);
    }

}
