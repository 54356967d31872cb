// Stand-in for the sign-in SDK's core library (com.gd.sdk.GDLib); the SDK is private. It keeps each
// user's game role in the app's preferences, as JSON under the user id. No sign-in records its user
// here (the GDSDK stand-in answers the app through GDController), so the user info is a user with
// no values.
package com.gd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.gd.sdk.dto.GDRoleIdInfo;
import com.gd.sdk.dto.User;

public class GDLib {
    private static final String ROLE_SP = "gd_role_sp";
    private static GDLib instance;

    public static synchronized GDLib getInstance() {
        if (instance == null) {
            instance = new GDLib();
        }
        return instance;
    }

    public User getUserInfo(Context context) {
        return new User();
    }

    /** The role saved for that user, null when none is. */
    public GDRoleIdInfo getRoleInfo(Context context, String userId) {
        String json = roles(context).getString(String.valueOf(userId), null);
        return json == null ? null : JSON.parseObject(json, GDRoleIdInfo.class);
    }

    public void saveRoleInfo(Activity activity, GDRoleIdInfo info) {
        roles(activity).edit().putString(String.valueOf(info.getUserId()), JSON.toJSONString(info)).apply();
    }

    private static SharedPreferences roles(Context context) {
        return context.getSharedPreferences(ROLE_SP, Context.MODE_PRIVATE);
    }
}
