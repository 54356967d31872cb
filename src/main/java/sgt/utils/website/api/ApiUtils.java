/*
 * Shared helpers for request maps and server text flags.
 */
package sgt.utils.website.api;

import java.util.Map;

public final class ApiUtils {
    public static void putData(int value, Map<String, Object> p) {
        p.put("Data", String.valueOf(value));
    }

    /**
     * Only the exact lowercase text false gives false; a null argument throws
     * NullPointerException.
     */
    public static boolean parseBooleanFlag(String s) {
        return !s.equals("false");
    }
}
