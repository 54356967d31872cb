// Stand-in for the sign-in SDK's logger (com.gd.sdk.util.GDLog); the SDK is private.
package com.gd.sdk.util;

import android.util.Log;

public class GDLog {
    private static final String TAG = "GDSDK";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
