/*
 * Tests bits of an int flag word, with maintenance at bit value 2, new game at 16 and hot game at
 * 512; hasFlag needs every bit of flag to be set.
 */
package com.cydetro.prime.ui.flags;

public class BitFlags {

    public static boolean
    isUnderMaintenance(int flags) {
        return hasFlag(2, flags);
    }

    public static boolean
    isNewGame(int flags) {
        return hasFlag(16, flags);
    }

    public static boolean
    isHotGame(int flags) {
        return hasFlag(512, flags);
    }

    public static boolean
    hasFlag(int flag, int flags) {
        return (flags & flag) == flag;
    }

}
