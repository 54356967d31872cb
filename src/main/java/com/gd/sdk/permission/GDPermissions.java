/*
 * Runs Android runtime permission requests and turns their outcome into an int result for a
 * GDPermissionCallback. requestPermissions stores the callback in a static field and asks only for
 * permissions not yet granted; for the version-check request code it may show an explanatory
 * dialog first. The activity must pass the system's result to handlerPermissionResult. That method
 * either reports success, offers a retry for denials that can still be asked, or sends the user to
 * the app's settings page when a permission can no longer be requested. Because the callback is
 * static, each new request replaces the callback an earlier request is waiting on.
 */
package com.gd.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gd.sdk.dialog.GDPermissionTips;
import com.gd.sdk.sp.GDPermissionSharedPreferences;
import com.gd.sdk.util.GDConstants;
import com.gd.sdk.util.GDTip;
import com.gd.sdk.util.ResLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDPermissions {

    /**
     * Shared by both entry points: handlerPermissionResult reports to whichever callback the last
     * requestPermissions call stored.
     */
    public static GDPermissionCallback mGDPermissionCallback;

    /**
     * Values sent as the second argument of onPermissionCallback: 0 when nothing is missing, -1
     * when the user declines the follow-up dialog, and -2 when the user is sent to settings.
     */
    public static final int PERMISSION_SUCCESS = 0;
    public static final int PERMISSION_FAIL = -1;
    public static final int PERMISSION_SETTING = -2;

    private static final String PACKAGE_URL_SCHEME = "package:";// 方案


    public static void requestPermissions(final Activity activity, final int requestCode, final String[] permissions, GDPermissionCallback gdPermissionCallback) {
        mGDPermissionCallback = gdPermissionCallback;
        // A null permissions array returns without any callback, even though the callback has
        // already been stored.
        if (permissions == null) {
            return;
        }

        // Apps targeting below Android 6.0 (API 23) get their permissions at install time, so
        // success is reported straight away.
        if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            onHandlerCallback(requestCode, PERMISSION_SUCCESS);
            return;
        }

        final List<String> neededPerList = new ArrayList<>();
        final List<String> allPermissions = new ArrayList<>();

        // Every permission goes into allPermissions, which the tips dialog lists. Only ungranted
        // ones go into neededPerList, which is what the system is asked for.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            addPermission(activity, neededPerList, permission);
            allPermissions.add(permission);
        }

        if (neededPerList.size() > 0 && allPermissions.size() > 0) {
            // For the version-check code, when isShowPermissonTips() is false a GDPermissionTips
            // dialog appears first, and the system request waits for its onNext. Otherwise the
            // request goes out at once.
            if (requestCode == GDConstants.GD_PERMISSION_CHECK_VERSION_REQUEST_CODE) {
                GDPermissionSharedPreferences mGDPermissionSharedPreferences = new GDPermissionSharedPreferences(activity);
                if (!mGDPermissionSharedPreferences.isShowPermissonTips()) {
                    GDPermissionTips dialog = new GDPermissionTips(activity);
                    dialog.setText(allPermissions).setOnClickListener(new GDPermissionTips.onClickListener() {
                        @Override
                        public void onNext() {
                            ActivityCompat.requestPermissions(activity, neededPerList.toArray(new String[neededPerList.size()]), requestCode);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(activity, neededPerList.toArray(new String[neededPerList.size()]), requestCode);
                }
            } else {
                ActivityCompat.requestPermissions(activity, neededPerList.toArray(new String[neededPerList.size()]), requestCode);
            }

        } else if (neededPerList.size() > 0) {
            ActivityCompat.requestPermissions(activity, neededPerList.toArray(new String[neededPerList.size()]), requestCode);
        } else {
            // Every permission is already granted, so success is reported without any dialog.
            onHandlerCallback(requestCode, PERMISSION_SUCCESS);
        }
    }

    private static boolean addPermission(Activity activity, List<String> neededPerList, String permission) {
        // The permission is added to neededPerList whenever it is not granted, whatever the
        // rationale check returns.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            neededPerList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private static void onHandlerCallback(int requestCode, int callback) {
        if (mGDPermissionCallback != null) {
            mGDPermissionCallback.onPermissionCallback(requestCode, callback);
        }
    }

    // 启动应用的设置
    private static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings intent at this app's own details page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * 主要是设置了不再询问且拒绝权限时的dialog提示
     */
    public static void handlerPermissionResult(final Activity activity, final int requestCode, final String[] permissions, int[] grantResults) {
        List<String> shouldShowList = new ArrayList<>();//允许展示询问权限的弹窗列表
        List<String> results = new ArrayList<>();//用户拒绝了的列表

        Map<String, Boolean> map = new HashMap<>();//key为权限名称，value为权限是否允许继续询问
        // permissions and grantResults are parallel arrays, so index i describes the same
        // permission in both. Only denied entries are recorded.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                String per = permissions[i];
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, per);//true表示可以继续询问
                // A false value after a denial means the system will no longer show its prompt for
                // that permission.
                map.put(per, showRequestPermission);
                results.add(per);
                if (showRequestPermission) {
                    shouldShowList.add(per);
                }
            }
        }

        if (map.size() == 0) {
            onHandlerCallback(requestCode, PERMISSION_SUCCESS);
        } else {
            // The first denied permission that can no longer be asked triggers the settings
            // dialog, and the return stops the retry dialog from also appearing. HashMap order
            // does not matter here, because any such entry leads to the same dialog.
            for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                if (!entry.getValue()) {
                    new GDTip(activity).setTitle(ResLoader.getString(activity, "gd_permission_title"))
                            .setMessage(ResLoader.getString(activity, "gd_permission_msg"))
                            .setOnDoubleListener(ResLoader.getString(activity, "gd_permission_cancel"), ResLoader.getString(activity, "gd_permission_setting"), new GDTip.DoubleListener() {
                                @Override
                                public void onPositive() {
                                    // Both buttons finish the activity after reporting. The
                                    // settings button first opens this app's details page and
                                    // reports PERMISSION_SETTING.
                                    startAppSettings(activity);
                                    onHandlerCallback(requestCode, PERMISSION_SETTING);
                                    activity.finish();
                                }

                                @Override
                                public void onNegative() {
                                    onHandlerCallback(requestCode, PERMISSION_FAIL);
                                    activity.finish();
                                }
                            }).show();
                    return;
                }
            }
            // Reached only when every denial can still be asked again. For example, CAMERA denied
            // with rationale true and STORAGE granted gives shouldShowList [CAMERA], so the retry
            // button requests only CAMERA with the same request code and callback.
            new GDTip(activity).setTitle(ResLoader.getString(activity, "gd_permission_title"))
                    .setMessage(ResLoader.getString(activity, "gd_permission_msg"))
                    .setOnDoubleListener(ResLoader.getString(activity, "gd_permission_cancel"), ResLoader.getString(activity, "gd_permission_retry"), new GDTip.DoubleListener() {
                        @Override
                        public void onPositive() {
                            // Retrying re-enters requestPermissions, so the version-check tips
                            // dialog may appear again under the same rules.
                            requestPermissions(activity, requestCode, shouldShowList.toArray(new String[shouldShowList.size()]), mGDPermissionCallback);
                        }

                        @Override
                        public void onNegative() {
                            onHandlerCallback(requestCode, PERMISSION_FAIL);
                            activity.finish();
                        }
                    }).show();
        }
    }
}
