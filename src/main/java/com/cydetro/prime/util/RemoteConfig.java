/*
 * Wraps the Firebase Remote Config singleton. Defaults come from an XML resource, fetchConfig
 * downloads and activates values, and the getters read them with fallbacks supplied by the caller.
 * shouldFetch is a separate throttle that callers can consult; fetchConfig does not check it
 * itself.
 */
package com.cydetro.prime.util;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.cydetro.prime.R;

import sgt.utils.device.RemoteLogger;

public class RemoteConfig {
    static FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    private static long lastFetchTime = 0;
    public static boolean fetched = false;

    public interface FetchCallback {
        void onSuccess();
        void onFailure(String description);
    }

    //建立RemoteConfig
    public static void initRemoteConfig(){
        // Until a fetch is activated, reads return these defaults. Keys missing from them read as
        // empty strings, which the getters below treat as absent.
        remoteConfig.setDefaultsAsync(R.xml.remote_config);
    }

    //取得資料包
    public static void fetchConfig(final FetchCallback callback) {
       //900 = 15分鐘
        remoteConfig.fetch(900L).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                RemoteLogger.verbose("Rain","onComplete");
//                如果取得資訊成功，解析資訊
                if (task.isSuccessful()) {
                    // The success callback runs after activation completes, whatever its Boolean
                    // result, and fetched becomes true only on this path.
                    remoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            fetched = true;
                            logConfigInfo();
                            callback.onSuccess();
                        }
                    });
                    RemoteLogger.verbose("Rain","取得資料包");
                }else {
                    // On failure the callback receives task.getException() as a string. The
                    // activation step is skipped.
                    RemoteLogger.warnAndSave("RemoteConfig","fetch fail:" + task.getException() + ",\nmember id:");
                    callback.onFailure(task.getException().toString());
                }

            }
        });
    }

    // Config info -> log
    public static void logConfigInfo(){
        RemoteLogger.verbose("Rain","getFetchTimeMillis=" + remoteConfig.getInfo().getFetchTimeMillis());
        RemoteLogger.verbose("Rain","getLastFetchStatus=" + remoteConfig.getInfo().getLastFetchStatus());
        RemoteLogger.verbose("Rain", "---------------------------");
    }

    //refreshToken
    public static void refreshToken(){
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {

            }
        });
    }

    //確認是否要重抓（間隔 5 分鐘）
    public static boolean shouldFetch(){
        long now = System.currentTimeMillis();
        // The time is recorded only when the method returns true, so calls inside the window don't
        // extend it. The first call passes because lastFetchTime starts at 0. A call 4 minutes
        // later returns false; one at 5 minutes returns true.
        if (now - RemoteConfig.lastFetchTime >= 300000L) {
            RemoteConfig.lastFetchTime = now;
            return true;
        }
        return false;
    }

    //取得String
    public static String getRemoteString(String key, String defaultValue){
        String remoteValue = remoteConfig.getString(key);
        String result = defaultValue;
        // A null or empty remote value falls back to defaultValue.
        if (remoteValue != null && !remoteValue.isEmpty()) {
            result = remoteValue;
        } else {
            RemoteLogger.verbose("Rain","NullValue");
        }
        RemoteLogger.verbose("Rain","key=" + key + " / value=" + result);
        return result;
    }

    //取得Int
    public static int getRemoteInt(String key, int defaultValue){
        String remoteValue = remoteConfig.getString(key);
        int result = defaultValue;
        RemoteLogger.verbose("Rain","remoteValue=" + remoteValue);
        // Only all-digit strings are parsed, so "42" becomes 42, while "-3", "4.5" or "" keep
        // defaultValue.
        if (remoteValue.matches("^\\d+$")) {
            result = Integer.parseInt(remoteValue);
        } else {
            RemoteLogger.verbose("Rain","NumberFormatException");
        }
        RemoteLogger.verbose("Rain","key=" + key + " / value(I)=" + result);
        return result;
    }
}
