// Stand-in for the sign-in SDK's ad attribution events (com.gd.sdk.ad.GDAD); the SDK and the ad
// networks behind it are private: events are reported to no one.
package com.gd.sdk.ad;

import android.content.Context;

public class GDAD {
    public static void adLoginEvent(Context context, String userId, String loginType) {
    }

    public static void adPurchaseEvent(Context context, int point) {
    }

    public static void adWebPayEvent(Context context, int point) {
    }

    public static void adFacebookShareEvent(Context context, String roleId, String roleName) {
    }

    public static void adRegNewAccountEvent(Context context, int regWay, String roleId, String roleName) {
    }
}
