// Stand-in for the android-wheel widget's adapter (kankan.wheel.widget.adapters, not served).
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    /** The view of item index (convertView may be reused), or null for an index out of range. */
    View getItem(int index, View convertView, ViewGroup parent);
}
