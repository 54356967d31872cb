// Stand-in for the sign-in SDK's resource lookup by name (com.gd.sdk.util.ResLoader); the SDK is
// private. Resources are looked up in the app's own package.
package com.gd.sdk.util;

import android.content.Context;

public class ResLoader {
    /** The string of that name, null when the app has none. */
    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        return id == 0 ? null : context.getString(id);
    }

    /** The style id of that name, 0 when the app has none. */
    public static int getStyle(Context context, String name) {
        return getId(context, name, "style");
    }

    /** The xml resource id of that name, 0 when the app has none. */
    public static int getXmlIdByName(Context context, String name) {
        return getId(context, name, "xml");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
