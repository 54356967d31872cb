/*
 * Holds one permission flag in the private gd_permission_sp preferences file, which reads as true
 * until false is saved. The setter puts the value on the editor created in the constructor and
 * commits it synchronously.
 */
package com.gd.sdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class GDIsPermissionSharedPreferences {
    private String FILE_NAME = "gd_permission_sp";
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;
    private String IS_PERMISSION = "is_permission";

    public GDIsPermissionSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    public boolean isPermission() {
        return mSharedPreferences.getBoolean(IS_PERMISSION, true);
    }

    public void setIsPermission(boolean isPermission) {
        editor.putBoolean(IS_PERMISSION, isPermission);
        editor.commit();
    }
}
