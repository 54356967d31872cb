package sgt.utils.device;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * On API 26 an activity with a translucent or floating window that requests a fixed orientation
 * throws in onCreate. The callers check the theme before super.onCreate and then either turn the
 * window opaque or drop the fixed orientation.
 */
public final class TranslucentUtil {

    public static boolean isTranslucent(Activity activity) {
        return readWindowFlag(activity, android.R.attr.windowIsTranslucent);
    }

    public static boolean isTranslucentOrFloating(Activity activity) {
        return isTranslucent(activity) || readWindowFlag(activity, android.R.attr.windowIsFloating);
    }

    /**
     * Turns the window opaque through the platform's hidden Activity.convertFromTranslucent.
     */
    public static void convertFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Exception e) {
            RemoteLogger.warn("TranslucentUtil::convertFromTranslucent fail: " + e.getMessage());
        }
    }

    public static void clearTranslucent(Activity activity) {
        convertFromTranslucent(activity);
    }

    /**
     * Drops the fixed orientation that the manifest gave the activity.
     */
    public static void fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            RemoteLogger.warn("TranslucentUtil::fixOrientation fail: " + e.getMessage());
        }
    }

    private static boolean readWindowFlag(Activity activity, int attr) {
        TypedArray array = activity.obtainStyledAttributes(new int[] { attr });
        boolean value = array.getBoolean(0, false);
        array.recycle();
        return value;
    }
}
