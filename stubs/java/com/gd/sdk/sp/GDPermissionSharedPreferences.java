// Stand-in for the sign-in SDK's permission tips flag (com.gd.sdk.sp); the SDK is private. The tips
// dialog sets it once the user has gone past it.
package com.gd.sdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class GDPermissionSharedPreferences {
    private static final String FILE_NAME = "gd_permission_tips_sp";
    private static final String IS_SHOW_PERMISSION_TIPS = "is_show_permission_tips";
    private SharedPreferences mSharedPreferences;

    public GDPermissionSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isShowPermissonTips() {
        return mSharedPreferences.getBoolean(IS_SHOW_PERMISSION_TIPS, false);
    }

    public void setShowPermissonTips(boolean shown) {
        mSharedPreferences.edit().putBoolean(IS_SHOW_PERMISSION_TIPS, shown).apply();
    }
}
