/*
 * Holds one process-wide facade instance. The first subclass constructed stores itself in a static
 * field, and later constructions leave that field unchanged. getInstance returns null until some
 * subclass has been constructed.
 */
package sgt.utils.website;

import sgt.utils.website.observer.IObserver;
import sgt.utils.website.updator.ModuleUpdator;

public abstract class WebsiteFacade {

    private static WebsiteFacade self = null;

    public static WebsiteFacade getInstance() {
        return self;
    }

    protected WebsiteFacade() {
        if (self == null) {
            self = this;
        }
    }

    public abstract boolean isReady();

	public abstract void setValue(int flag, String value);

	public abstract String getValue(int flag);

	public abstract void addObserver(IObserver ob);

	public abstract void removeObserver(IObserver ob);

	public abstract ModuleUpdator getUpdator();

	public abstract void sync();

	public abstract boolean hasSocketTimestamp();

}
