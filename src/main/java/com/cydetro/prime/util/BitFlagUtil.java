/*
 * Tests bits in a long flag word; the named helpers check the single bits 16, 32 and 65536.
 */
package com.cydetro.prime.util;

public class BitFlagUtil {
    public BitFlagUtil() {
    }

    public static boolean isBit16Set(long flag) {
        return isFlagSet(16L, flag);
    }

    public static boolean isBit32Set(long flag) {
        return isFlagSet(32L, flag);
    }

    public static boolean isBit65536Set(long flag) {
        return isFlagSet(65536L, flag);
    }

    public static boolean isFlagSet(long flagBit, long allFlag) {
        // A zero or negative word reports false for every bit, and all bits of flagBit must be
        // present: isFlagSet(48, 16) is false, while isFlagSet(16, 48) is true.
        return allFlag <= 0L?false:(allFlag & flagBit) == flagBit;
    }
}
