// Stand-in for the sign-in SDK's device helper (com.gd.sdk.util.GDUtil); the SDK is private.
package com.gd.sdk.util;

import android.content.Context;
import android.provider.Settings;

public class GDUtil {
    /** The device's ANDROID_ID, "" when there is none. */
    public static String getMachineID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
