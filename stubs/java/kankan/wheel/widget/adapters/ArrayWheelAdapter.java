// Stand-in for the android-wheel widget's array adapter (kankan.wheel.widget.adapters, not served).
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = items[index];
        // A null item gives null here, unlike the library, which throws.
        if (item == null) {
            return null;
        }
        return item instanceof CharSequence ? (CharSequence) item : item.toString();
    }
}
