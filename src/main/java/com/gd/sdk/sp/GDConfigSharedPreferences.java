/*
 * Typed getters and setters over the private gd_config_sp preferences file, holding SDK settings
 * such as plugin params, language, login types, URLs, version info and feature switches. Each
 * getter returns a fixed default when its key was never saved, and each setter puts one value on
 * the shared editor and commits it synchronously. Defaults differ by key: some strings default to
 * null, others to an empty string, and some booleans default to true.
 */
package com.gd.sdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件存储
 * 
 */
public class GDConfigSharedPreferences {
	private String FILE_NAME = "gd_config_sp";
	private SharedPreferences mSharedPreferences;
	/**
	 * Created once in the constructor and reused by every setter; because each setter commits
	 * right away, no edit stays pending between calls.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * The key strings, not the constant names, are what is stored on disk; changing a string makes
	 * earlier saved values unreachable.
	 */
	public static final String PARAMS = "params";
	public static final String LINE_ID = "lineId";
	public static final String NOTICE_URL = "noticeUrl";
	public static final String IS_LOGIN_FREE = "is_login_free";
	public static final String IS_BINDING = "is_binding";
	public static final String IS_SHOW_FB = "is_show_fb";
	public static final String LANGUAGE = "language";
	/**
	 * The stored key is "wrnning", which getIsShowTrialWarnning and setIsShowTrialWarnning read
	 * and write.
	 */
	public static final String IS_TRIAL_SHOW_WRNNING = "wrnning";
	public static final String IS_USE_OUR_SERVER_LIST = "isUseOurServerList";
	public static final String GD_URL_TYPE = "gdUrlType";
	public static final String SDK_VERSION = "sdk_version";
	public static final String GPPAP_ENABLE = "gpPayEnable";
	//登录方式
	public static final String LOGIN_TYPE="login_type";
	//返还游戏开关
	public static final String REFUND_ON = "refund_on";
	private static final String APPSFLYER_KEY = "appsflyer_key";
	private static final String CHILD_REG_ON = "child_reg_on";
	private static final String VERSION_NAME = "version_name";
	private static final String VERSION_CODE = "version_code";
	private static final String FACEBOOK_ID = "facebookId";

	public GDConfigSharedPreferences(Context context) {
		mSharedPreferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	public int getRefundOn() {
		// Returns 0 until setRefundOn has saved a value.
		return mSharedPreferences.getInt(REFUND_ON, 0);
	}

	public void setRefundOn(int refundOn) {
		editor.putInt(REFUND_ON, refundOn);
		editor.commit();
	}

	public String getIsBinding() {
		// Returns null, not an empty string, when no binding status has been saved.
		return mSharedPreferences.getString(IS_BINDING, null);
	}

	public void setIsBinding(String status) {
		editor.putString(IS_BINDING, status);
		editor.commit();
	}

	public boolean isLoginFree() {
		return mSharedPreferences.getBoolean(IS_LOGIN_FREE, false);
	}

	public void setLoginFree(boolean loginFree) {
		editor.putBoolean(IS_LOGIN_FREE, loginFree);
		editor.commit();
	}
	
	public int getIsShowFb() {
		return mSharedPreferences.getInt(IS_SHOW_FB, 0);
	}

	public void setIsShowFb(int status) {
		editor.putInt(IS_SHOW_FB, status);
		editor.commit();
	}
	
	public boolean getIsUseOurServerList() {
		// Defaults to true, so the flag counts as on until false is saved.
		return mSharedPreferences.getBoolean(IS_USE_OUR_SERVER_LIST, true);
	}

	public void setIsUseOurServerList(boolean status) {
		editor.putBoolean(IS_USE_OUR_SERVER_LIST, status);
		editor.commit();
	}

	public int getSdkVersion() {
		// -1 marks that no SDK version has been saved yet.
		return mSharedPreferences.getInt(SDK_VERSION, -1);
	}
	public void setSdkVersion(int sdkVersion) {
		editor.putInt(SDK_VERSION, sdkVersion);
		editor.commit();
	}

	public String getLanguage() {
		return mSharedPreferences.getString(LANGUAGE, null);
	}
	public void setLanguage(String language) {
		editor.putString(LANGUAGE, language);
		editor.commit();
	}
	
	public void removeLanguage() {
		// After removal getLanguage returns null again, the same as when nothing was ever set.
		editor.remove(LANGUAGE);
		editor.commit();
	}
	
	public boolean getIsShowTrialWarnning() {
		return mSharedPreferences.getBoolean(IS_TRIAL_SHOW_WRNNING, false);
	}

	public void setIsShowTrialWarnning(boolean status) {
		editor.putBoolean(IS_TRIAL_SHOW_WRNNING, status);
		editor.commit();
	}
	
	public String getPluginParams() {
		// Returns null until setPluginParams has been called.
		return mSharedPreferences.getString(PARAMS, null);
	}
	public void setPluginParams(String params) {
		editor.putString(PARAMS, params);
		editor.commit();
	}

	public String getNoticeUrl() {
		// Unlike getPluginParams, returns an empty string when unset.
		return mSharedPreferences.getString(NOTICE_URL, "");
	}
	public void setNoticeUrl(String params) {
		editor.putString(NOTICE_URL, params);
		editor.commit();
	}

	public boolean getGPPayEnable() {
		// Defaults to true until false is saved.
		return mSharedPreferences.getBoolean(GPPAP_ENABLE, true);
	}
	public void setGPPayEnable(boolean enable) {
		editor.putBoolean(GPPAP_ENABLE, enable);
		editor.commit();
	}

	public void setLineId(String lineId) {
		editor.putString(LINE_ID, lineId);
		editor.commit();
	}

	public String getLineId() {
		return mSharedPreferences.getString(LINE_ID, "");
	}

	public int getGDUrlType() {
		return mSharedPreferences.getInt(GD_URL_TYPE, 0);
	}

	public void setGDUrlType(int type) {
		editor.putInt(GD_URL_TYPE, type);
		editor.commit();
	}

	public void setFacebookId(String id) {
		editor.putString(FACEBOOK_ID,id);
		editor.commit();
	}

	public String getFacebookID(){
		return mSharedPreferences.getString(FACEBOOK_ID,"");
	}

	public void setVersionCode(String code) {
		editor.putString(VERSION_CODE,code);
		editor.commit();
	}

	public String getVersionCode() {
		return mSharedPreferences.getString(VERSION_CODE,"");
	}

	public void setVersionName(String name){
		editor.putString(VERSION_NAME,name);
		editor.commit();
	}

	public String getVersionName(){
		return mSharedPreferences.getString(VERSION_NAME,"");
	}

	public void setLoginType(String type){
		editor.putString(LOGIN_TYPE,type);
		editor.commit();
	}
	public String getLoginType(){
		// When nothing is stored, returns one comma-separated string naming four login types
		// rather than an empty value.
		return mSharedPreferences.getString(LOGIN_TYPE,"fb,line,tourist,account");
	}

	public void setChildRegOn(int status) {
		editor.putInt(CHILD_REG_ON,status);
		editor.commit();
	}

	public int getChildRegOn() {
		// Returns 0 until setChildRegOn has saved a status.
		return mSharedPreferences.getInt(CHILD_REG_ON,0);
	}

	public void setAppsflyerKey(String appsflyerKey){
		editor.putString(APPSFLYER_KEY,appsflyerKey);
		editor.commit();
	}

	public String getAppsflyerKey(){
		// Returns an empty string when no key has been saved.
		return mSharedPreferences.getString(APPSFLYER_KEY,"");
	}
	
}
