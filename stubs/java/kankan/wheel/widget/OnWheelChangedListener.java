// Stand-in for the android-wheel widget's change listener (kankan.wheel.widget, not served).
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
