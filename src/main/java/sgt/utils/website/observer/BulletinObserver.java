/*
 * Turns a bulletin bundle into a list of content items for one listener. parserAndTellListener
 * reads the response JSON from the bundle through BulletinSubject, parses it with ContentParser
 * and passes the list to deliver. getApiName ties the observer to BulletinSubject by its class
 * name, and createBundle returns null.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.List;

import org.json.JSONException;

import sgt.utils.website.api.ContentParser;
import sgt.utils.website.api.ContentParser.ContentItem;
import sgt.utils.website.internal.observer.BulletinSubject;

/**
 * 公告更新觀察者
 */
public final class BulletinObserver extends NativeObserver {

    /**
     * Set once by the constructor and used for every bundle this observer parses.
     */
    private BulletinListener listener = null;

    public BulletinObserver(BulletinListener listener) {
        super(false);
        assert listener != null : "BulletinObserver Error construct parameter!!!";
        this.listener = listener;
    }

    @Override
    public Bundle createBundle() {
        return null;
    }

    @Override
    public String getApiName() {
        return BulletinSubject.class.getName();
    }

    @Override
    protected void parserAndTellListener(Bundle bundle) {
        try {
            List<ContentItem> content = ContentParser.parseContent(BulletinSubject.getResponseJson(bundle));
            listener.deliver(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface BulletinListener {
        void deliver(List<ContentItem> flashBack);
    }

}
