package com.cydetro.prime.ui.flags;

public class BitFlags {

    public static boolean
    isFlag2Set(int flags) {
        return hasFlag(2, flags);
    }

    public static boolean
    isFlag16Set(int flags) {
        return hasFlag(16, flags);
    }

    public static boolean
    isFlag512Set(int flags) {
        return hasFlag(512, flags);
    }

    public static boolean
    hasFlag(int flag, int flags) {
        // True only when every bit of flag is set; a flag of 0 always matches.
        return (flags & flag) == flag;
    }

}
