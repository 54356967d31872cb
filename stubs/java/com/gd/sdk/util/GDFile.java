// Stand-in for the sign-in SDK's file helper (com.gd.sdk.util.GDFile); the SDK is private.
package com.gd.sdk.util;

public class GDFile {
    /** The last path segment of a URL, without its query. */
    public static String getFileName(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
