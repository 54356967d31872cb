/*
 * Turns a VIP level into a localized name and uses member attribute flags to choose among three
 * level-0 names. setContext must run before any lookup.
 */
package com.cydetro.prime.util;

import android.content.Context;

import com.cydetro.prime.R;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class VipLevelNames {

    private static Context context;
    public static void setContext(Context context) {
        VipLevelNames.context = context;
    }

    public static String getVipLevelName(int vipLevel) {
        switch (vipLevel) {
            case 0:
                long memberAttribute = ModelHelper.getLong(
                        GlobalModel.ProfileSettings.memberAttribute);
                // 32：認證會員旗標；536870912：商店旗標
                if (hasFlag(32L, memberAttribute)) {
                    return context.getString(R.string.vipLevel_authenticate);
                } else if (hasFlag(536870912L, memberAttribute)) {
                    return context.getString(R.string.vipLevel_store);
                } else {
                    return context.getString(R.string.vipLevel_general);
                }
            case 1:
                return context.getString(R.string.vipLevel_common);
            case 2:
                return context.getString(R.string.vipLevel_gold);
            case 3:
                return context.getString(R.string.vipLevel_platinum);
            case 4:
                return context.getString(R.string.vipLevel_vip);
            default:
                return context.getString(R.string.vipLevel_general);
        }
    }

    public static boolean hasFlag(long flag, long attribute) {
        // Every bit of flag must be set. With attribute 33 and flag 32, 33 & 32 = 32 gives true;
        // zero or any negative attribute gives false.
        if (attribute <= 0) return false;
        return (attribute & flag) == flag;
    }
}
