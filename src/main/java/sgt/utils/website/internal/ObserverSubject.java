/*
 * Base for subjects that keep observers in lists keyed by a kind string, which the subclass
 * derives from the arguments Bundle. Adding and removing report the count change through
 * onObserverCountChanged. notifyObservers dispatches to a snapshot of one kind and reports
 * removals of failing observers through onKindCountChanged. Add, remove, notifyChanged and that
 * removal report hold the lock on the observers map, so those hooks run one at a time.
 */
package sgt.utils.website.internal;

import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.observer.IObserver;

public abstract class ObserverSubject {
    private ConcurrentHashMap<String, CopyOnWriteArrayList<IObserver>> observers;

    protected ObserverSubject() {
        this.observers = new ConcurrentHashMap<>();
    }

    protected abstract void onKindCountChanged(String kind, int newCount);

    protected abstract String getObserverKind(Bundle arguments);

    protected abstract void onObserverCountChanged(Bundle arguments, int prevCount, int newCount);

    public void addObserver(IObserver observer, Bundle arguments) {
        synchronized (observers) {
            RemoteLogger.debug("Observer", String.format("Subject.addObserver... %s", new Object[]{getClass().getSimpleName()}));
            String kind = getObserverKind(arguments);
            // Checked only when Java assertions are enabled; otherwise a null kind reaches
            // ConcurrentHashMap.get, which throws NullPointerException.
            assert kind != null : "getObserverKind must not return null";

            CopyOnWriteArrayList<IObserver> list = observers.get(kind);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                observers.put(kind, list);
            }
            list.add(observer); //沒有考慮到observer重複加入, 所以Observer要自己判斷是否重複加入再叫Subject加進list
            int newCount = list.size();
            // Reports previous and new counts, e.g. the first observer of a kind gives 0 then 1.
            onObserverCountChanged(arguments, newCount - 1, newCount);
        }
    }

    public void removeObserver(IObserver observer, Bundle arguments) {
        synchronized (observers) {
            RemoteLogger.debug("Observer", String.format("Subject.removeObserver... %s", new Object[]{getClass().getSimpleName()}));
            String kind = getObserverKind(arguments);
            assert kind != null : "getObserverKind must not return null";

            CopyOnWriteArrayList<IObserver> list = observers.get(kind);
            if (list != null) {
                boolean removed = list.remove(observer);
                RemoteLogger.debug("Observer", "removeObserver " + removed);
                // Reported only when something was removed, e.g. 2 then 1; an emptied list stays
                // in the map.
                if (removed) {
                    int newCount = list.size();
                    onObserverCountChanged(arguments, newCount + 1, newCount);
                }
            }
        }
    }

    protected void notifyObservers(String kind, Bundle arguments) {
        // Runs without the map lock, so dispatch can overlap add or remove; the snapshot keeps
        // iteration stable.
        CopyOnWriteArrayList<IObserver> list = observers.get(kind);
        if (list != null) {
            CopyOnWriteArrayList<IObserver> dupList = new CopyOnWriteArrayList<>(list);
            int changed = 0;
            for (IObserver observer : dupList) {
                try {
                    observer.dispatch(arguments);
                } catch (Exception ex) {
                    list.remove(observer);
                    ex.printStackTrace();
                    // changed only decreases, so nonzero means at least one observer threw and was
                    // removed, e.g. three observers with one failing end in
                    // onKindCountChanged(kind, 2).
                    --changed;
                }
            }
            if (changed != 0) {
                synchronized (observers) {
                    list = observers.get(kind);
                    onKindCountChanged(kind, list.size());
                }
            }
        }
    }

    /**
     * Returns the live map itself, typed as Object.
     */
    protected Object getObservers() {
        return observers;
    }

    protected void onChanged(Bundle arguments) {
    }

    /**
     * Holds the same lock as add and remove, so onChanged never runs alongside them; the default
     * onChanged does nothing.
     */
    public void notifyChanged(Bundle arguments) {
        synchronized (observers) {
            onChanged(arguments);
        }
    }
}
