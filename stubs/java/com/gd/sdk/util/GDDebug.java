// Stand-in for the sign-in SDK's debug log (com.gd.sdk.util.GDDebug); the SDK is private. It logs
// only while the SDK debug switch kept by GDDebugSharedPreferences is on.
package com.gd.sdk.util;

import android.content.Context;
import android.util.Log;

import com.gd.sdk.sp.GDDebugSharedPreferences;

public class GDDebug {
    private static final String TAG = "GDSDK_Debug";

    public static void debug(Context context, String message) {
        if (isDebug(context)) {
            Log.d(TAG, message);
        }
    }

    /** Logs the method with its name and value pairs, e.g. {"roleId", roleId}. */
    public static void debugs(Context context, String method, Object[]... pairs) {
        if (!isDebug(context)) {
            return;
        }
        StringBuilder builder = new StringBuilder(method);
        for (Object[] pair : pairs) {
            builder.append(' ').append(pair[0]).append(':').append(pair[1]);
        }
        Log.d(TAG, builder.toString());
    }

    private static boolean isDebug(Context context) {
        return context != null && new GDDebugSharedPreferences(context).isSDKDebug();
    }
}
