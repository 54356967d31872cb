// Stand-in for the sign-in SDK's HTTP error report (com.gd.sdk.http); the SDK is private. Its
// error-log server cannot be had, so the report goes to the device log.
package com.gd.sdk.http;

import android.content.Context;
import android.util.Log;

public class GDHttpError {
    private static final String TAG = "GDSDK_HttpError";

    public GDHttpError(Context context) {
    }

    public void postHttpError(int type, GDHttpBody body, String msg) {
        Log.e(TAG, "type:" + type + " url:" + (body == null ? null : body.getUrl()) + " msg:" + msg);
    }
}
