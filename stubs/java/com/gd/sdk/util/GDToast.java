// Stand-in for the sign-in SDK's toast helper (com.gd.sdk.util.GDToast); the SDK is private.
package com.gd.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class GDToast {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
