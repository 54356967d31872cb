/*
 * Sends the SDK's analytics events to Firebase Analytics through one shared instance created up
 * front. init must run first: it stores the platform string and machine ID that each event method
 * attaches, logs an initialization event, and starts a Remote Config fetch whose boolean flags
 * turn into prediction events. Each public event method builds a Bundle and logs it under a fixed
 * name. checkInit makes them return silently, with only an error log, while the Analytics handle
 * is still null.
 */
package com.gd.sdk.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.gd.sdk.util.GDUtil;
import com.gd.sdk.util.ResLoader;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Map;

/**
 * GDFirebaseAnalytics類別 單例模式
 * 可以從getInstance()取得物件
 *
 * 需要為專案添加google-services.json文件。
 */
public class GDFirebaseAnalytics {

    private static final String TAG = "GDSDK_FirebaseAnalytics";
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Filled by init from GDUtil; event methods add it as machineId only when it is non-empty.
     */
    private String mMachineID;
    /**
     * Read from the gd_platform string resource; init skips it when null or empty, but the event
     * methods put it unconditionally.
     */
    private String mPlatform;

    /**
     * Created during class loading, so getInstance never returns null; the state set by init is
     * shared by every caller.
     */
    private static final GDFirebaseAnalytics ourInstance = new GDFirebaseAnalytics();

    public static GDFirebaseAnalytics getInstance() {
        return ourInstance;

    }

    private GDFirebaseAnalytics() {
    }

    /**
     * 初始化
     *
     * @param context context
     */
    public void init(Context context) {
        // 若初始化失敗：確認google-services.json、包名以及build.gradle配置
        try {
            mPlatform = ResLoader.getString(context, "gd_platform");
            // Assigned before the remaining steps, and checkInit tests only this field, so once
            // this line succeeds the event methods proceed even if a later step in this block
            // throws.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            mMachineID = GDUtil.getMachineID(context);
            if (!mMachineID.isEmpty()) {
                params.putString("machineId", mMachineID);
            }
            if (mPlatform != null && !mPlatform.isEmpty()) {
                params.putString("platform", mPlatform);
            }
            // Logged with only the keys that passed the checks above, so the Bundle can be empty.
            mFirebaseAnalytics.logEvent("SDK_AD_init", params);
            firebaseRemoteInit(context);
        } catch (Exception e) {
            Log.e(TAG,"GDFirebaseAnalytics 初始化失敗，請檢查google-services.json文件、包名以及build.gradle配置!");
            Log.e(TAG,"GDFirebaseAnalytics initialized false! Check the google-services.json、build.gradle and PackageName!",e);
        }
    }


    /**
     * Prefix added to a Remote Config key to form the event name, for example
     * prediction_android_spend_highrisk.
     */
    private final static String PREDICTION = "prediction_";

    /**
     * Remote Config boolean parameter keys; each one also forms the suffix of its prediction event
     * name.
     */
    private final static String ANDROID_SPEND_HIGH_RISK = "android_spend_highrisk";
    private final static String ANDROID_SPEND_MID_RISK = "android_spend_midrisk";
    private final static String ANDROID_SPEND_LOW_RISK = "android_spend_lowrisk";

    private final static String ANDROID_CHURN_HIGH_RISK = "android_churn_highrisk";
    private final static String ANDROID_CHURN_MID_RISK = "android_churn_midrisk";
    private final static String ANDROID_CHURN_LOW_RISK = "android_churn_lowrisk";

    // Remote Config初始化，取得預測結果後送出對應event
    private void firebaseRemoteInit(Context context) {

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Applies a settings object built with no changes, so Remote Config keeps its default
        // fetch settings.
        mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());

        // In-app defaults come from the XML resource gd_remote_config_defaults, looked up through
        // ResLoader; they supply values before any fetch succeeds.
        mFirebaseRemoteConfig.setDefaultsAsync(ResLoader.getXmlIdByName(context, "gd_remote_config_defaults"));// setDefaultsAsync
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        Log.d(TAG,"fetchAndActivate , onComplete().");
                        // Success only changes the log line; the flags below are read either way,
                        // so after a failed fetch they come from previously activated values or
                        // the in-app defaults.
                        if (task.isSuccessful()) {
                            Log.d(TAG,"fetchAndActivate , task success.");
                        } else {
                            Log.d(TAG,"fetchAndActivate , task failed.");
                        }
                        // getBoolean returns false for a key that has no fetched, activated or
                        // default value, so a missing key logs no event.
                        boolean android_spend_highrisk = mFirebaseRemoteConfig.getBoolean(ANDROID_SPEND_HIGH_RISK);
                        boolean android_spend_midrisk = mFirebaseRemoteConfig.getBoolean(ANDROID_SPEND_MID_RISK);
                        boolean android_spend_lowrisk = mFirebaseRemoteConfig.getBoolean(ANDROID_SPEND_LOW_RISK);
                        boolean android_churn_highrisk = mFirebaseRemoteConfig.getBoolean(ANDROID_CHURN_HIGH_RISK);
                        boolean android_churn_midrisk = mFirebaseRemoteConfig.getBoolean(ANDROID_CHURN_MID_RISK);
                        boolean android_churn_lowrisk = mFirebaseRemoteConfig.getBoolean(ANDROID_CHURN_LOW_RISK);
                        Log.d(TAG,"fetchAndActivate"
                                + "\n" + ANDROID_SPEND_HIGH_RISK + ":" + android_spend_highrisk
                                + "\n" + ANDROID_SPEND_MID_RISK + ":" + android_spend_midrisk
                                + "\n" + ANDROID_SPEND_LOW_RISK + ":" + android_spend_lowrisk
                                + "\n" + ANDROID_CHURN_HIGH_RISK + ":" + android_churn_highrisk
                                + "\n" + ANDROID_CHURN_MID_RISK + ":" + android_churn_midrisk
                                + "\n" + ANDROID_CHURN_LOW_RISK + ":" + android_churn_lowrisk
                                + "\n");

                        // The flags are independent: each true flag logs its own event with no
                        // parameters. For example, spend high risk and churn low risk both true
                        // gives two events in one callback.
                        if (android_spend_highrisk) {
                            mFirebaseAnalytics.logEvent(PREDICTION + ANDROID_SPEND_HIGH_RISK,null);
                        }
                        if (android_spend_midrisk) {
                            mFirebaseAnalytics.logEvent(PREDICTION + ANDROID_SPEND_MID_RISK,null);
                        }
                        if (android_spend_lowrisk) {
                            mFirebaseAnalytics.logEvent(PREDICTION + ANDROID_SPEND_LOW_RISK,null);
                        }

                        if (android_churn_highrisk) {
                            mFirebaseAnalytics.logEvent(PREDICTION + ANDROID_CHURN_HIGH_RISK,null);
                        }
                        if (android_churn_midrisk) {
                            mFirebaseAnalytics.logEvent(PREDICTION + ANDROID_CHURN_MID_RISK,null);
                        }
                        if (android_churn_lowrisk) {
                            mFirebaseAnalytics.logEvent(PREDICTION + ANDROID_CHURN_LOW_RISK,null);
                        }
                    }
                });
    }

    /**
     * 首次開啟event
     */
    public void firstOpenEvent() {
        // checkInit returns true when the object is NOT initialized, hence the early return.
        if (checkInit()) return;
        Bundle params = new Bundle();
        if (!mMachineID.isEmpty()){
            params.putString("machineId",mMachineID);
        }
        params.putString("platform",mPlatform);

        mFirebaseAnalytics.logEvent("gd_first_open", params);
    }

    /**
     * 開始遊戲event
     *
     * @param roleId     id
     * @param roleName   name
     * @param serverCode code
     */
    public void startGameEvent(String roleId, String roleName, String serverCode) {
        // Each argument is put as given; a null argument is stored as a null string value in the
        // Bundle.
        if (checkInit()) return;
        Bundle params = new Bundle();
        params.putString("roleid", roleId);
        params.putString("rolename", roleName);
        params.putString("servercode", serverCode);
        if (!mMachineID.isEmpty()){
            params.putString("machineId",mMachineID);
        }
        params.putString("platform",mPlatform);

        mFirebaseAnalytics.logEvent("start_game", params);
    }

    /**
     * 送出自訂event，param含af_key時附加於event名稱後
     *
     * @param eventName eventName
     * @param param     param
     */
    public void sendEvent(String eventName, Map<String, Object> param) {
        if (checkInit()) return;
        // Only af_key is read from param; its other entries are not sent. The value is appended by
        // string concatenation, so eventName level_up with af_key 5 becomes level_up_5, and a key
        // mapped to null gives level_up_null.
        if (param != null && param.containsKey("af_key")){
           eventName = eventName+"_"+param.get("af_key");
        }
        // The Bundle carries only machineId and platform, never the caller's data.
        Bundle params = new Bundle();
        if (!mMachineID.isEmpty()){
            params.putString("machineId",mMachineID);
        }
        params.putString("platform",mPlatform);
        mFirebaseAnalytics.logEvent(eventName, params);
    }


    /**
     * 登入
     *
     * @param userId    用户id
     * @param loginType 登入方式
     */
    public void loginEvent(String userId, String loginType) {
        if (checkInit()) return;
        Bundle params = new Bundle();
        params.putString("userid", userId);
        params.putString("login_type", loginType);
        if (!mMachineID.isEmpty()){
            params.putString("machineId",mMachineID);
        }
        params.putString("platform",mPlatform);

        mFirebaseAnalytics.logEvent("login", params);
    }

    /**
     * 創角
     *
     * @param roleId   roleId
     * @param roleName roleName
     */
    public void newRoleEvent(String roleId, String roleName) {
        if (checkInit()) return;
        Bundle params = new Bundle();
        params.putString("roleid", roleId);
        params.putString("rolename", roleName);
        if (!mMachineID.isEmpty()){
            params.putString("machineId",mMachineID);
        }
        params.putString("platform",mPlatform);

        mFirebaseAnalytics.logEvent("create_role", params);
    }

    /**
     * 角色升級
     *
     * @param roleId    roleId
     * @param roleName  roleName
     * @param roleLevel roleLevel
     */
    public void saveRoleEvent(String roleId, String roleName, String roleLevel) {
        if (checkInit()) return;
        Bundle params = new Bundle();
        params.putString("roleid", roleId);
        params.putString("rolename", roleName);
        params.putString("rolelevel", roleLevel);
        if (!mMachineID.isEmpty()){
            params.putString("machineId",mMachineID);
        }
        params.putString("platform",mPlatform);

        mFirebaseAnalytics.logEvent("save_role", params);
    }

    /**
     * 进入支付中心
     */
    public void enterSDKPayCenterEvent() {
        if (checkInit()) return;
        Bundle params = new Bundle();
        if (!mMachineID.isEmpty()){
            params.putString("machineId",mMachineID);
        }
        params.putString("platform",mPlatform);

        mFirebaseAnalytics.logEvent("enter_payment", params);
    }

    /**
     * 購買
     *
     * @param amount 金額
     */
    public void purchaseEvent(int amount) {
        if (checkInit()) return;
        Bundle params = new Bundle();
        // The currency is fixed, not taken from the caller.
        params.putString("CurrencyCode", "TWD");
        // Revenue is sent as a decimal string, so 300 becomes "300"; the int is not scaled or
        // formatted.
        params.putString("af_revenue", amount + "");
        if (!mMachineID.isEmpty()){
            params.putString("machineId",mMachineID);
        }
        params.putString("platform",mPlatform);

        mFirebaseAnalytics.logEvent("af_purchase", params);
    }

    /**
     * 分享
     *
     * @param roleId   roleId
     * @param roleName roleName
     */
    public void shareSuccessEvent(String roleId, String roleName) {
        if (checkInit()) return;
        Bundle params = new Bundle();
        params.putString("roleid", roleId);
        params.putString("rolename", roleName);
        if (!mMachineID.isEmpty()){
            params.putString("machineId",mMachineID);
        }
        params.putString("platform",mPlatform);

        mFirebaseAnalytics.logEvent("share", params);
    }

    /**
     * 注册新账号
     *
     * @param userId   userId
     * @param regWay   regWay
     * @param roleId   roleId
     * @param roleName roleName
     */
    public void regNewAccountEvent(String userId, String regWay, String roleId, String roleName) {
        if (checkInit()) return;
        Bundle params = new Bundle();
        params.putString("userid", userId);
        params.putString("roleid", roleId);
        params.putString("rolename", roleName);
        // regWay is sent under the key regNewAccountWay, while the ids use lowercase keys such as
        // userid and roleid.
        params.putString("regNewAccountWay", regWay);
        if (!mMachineID.isEmpty()){
            params.putString("machineId",mMachineID);
        }
        params.putString("platform",mPlatform);

        mFirebaseAnalytics.logEvent("sign_up", params);
    }

    /**
     * 確認GDFirebaseAnalytics是否初始化
     *
     * @return true:未初始化
     */
    private boolean checkInit() {
        // Checks only the Analytics handle; mMachineID and mPlatform are not checked here.
        if (mFirebaseAnalytics == null) {
            Log.e(TAG,"sendEvent: GDFirebaseAnalytics Not initialized！Call init() first.");
            return true;
        }
        return false;
    }
}
