/*
 * Records debug traces of SDK calls in the private gd_debug_sp preferences file as one JSON object
 * keyed by method name. Each value is a GDDebugParent whose children field is itself a JSON-array
 * string of GDDebugChild entries, each holding a timestamp and a model text. addRequiredMethod and
 * addSelectedMethod wrap a single new child, marked true or false, and hand it to addMethod, which
 * merges it into the stored map, newest first, and rewrites the whole map. A separate boolean
 * turns SDK debugging on or off.
 */
package com.gd.sdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gd.sdk.dto.GDDebugChild;
import com.gd.sdk.dto.GDDebugParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：调试
 */

public class GDDebugSharedPreferences {

    public static String GD_INIT = "gamedreamerStart";//初始化
    public static String GD_LOGIN = "gamedreamerLogin";//登录
    public static String GD_SELECT_ROLE = "gamedreamerSaveRoleName";//选择角色
    public static String GD_NEW_ROLE = "gamedreamerNewRoleName";//创建角色
    public static String GD_SINGLE_PAY = "gamedreamerSinglePay";//单品项购买
    public static String GD_AF_INIT = "afInit";//appsflyer媒体初始化
    public static String GD_AF_LOGIN = "afLogin";//appsflyer媒体登陆
    public static String GD_AF_PURASE= "afPurase";//appsflyer媒体支付
    public static String GD_CHECK_SERVER = "gamedreamerCheckServer";//检验伺服器
    public static String GD_EVENT_START_GAME = "start_game";//開始遊戲事件記錄和校驗接口調用
    public static String GD_EVENT_TUTORIAL_BEGIN = "tutorial_begin";
    public static String GD_APPSFLYER = "appsflyer";//appsflyer媒體埋點事件
    public static String GD_USER = "userInfo";//用戶信息

    public static String GD_INIT_EXPLAIN = "初始化";
    public static String GD_LOGIN_EXPLAIN = "登陆";
    public static String GD_SELECT_ROLE_EXPLAIN = "选择角色";
    public static String GD_NEW_ROLE_EXPLAIN = "创建角色";
    public static String GD_SINGLE_PAY_EXPLAIN= "单品项购买";
    public static String GD_AF_INIT_EXPLAIN = "appsflyer媒体初始化";
    public static String GD_AF_LOGIN_EXPLAIN = "appsflyer媒体登陆";
    public static String GD_AF_PURASE_EXPLAIN= "appsflyer媒体支付";
    public static String GD_CHECK_SERVER_EXPLAIN = "检验伺服器";
    public static String GD_EVENT_START_GAME_EXPLAIN = "開始遊戲事件記錄和校驗接口調用";
    public static String GD_EVENT_TUTORIAL_BEGIN_EXPLAIN = "tutorial_begin";
    public static String GD_APPSFLYER_EXPLAIN = "appsflyer媒体埋点事件";
    public static String GD_USER_EXPLAIN= "用戶信息";

    private String FILE_NAME = "gd_debug_sp";
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;
    private String SDK_DEBUG = "sdk_debug";//是否开启调试

    private String GD_DEBUG_LIST = "sdk_debug_list";// 存储的所需要调试的key对象

    public GDDebugSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * 加入必要的接口
     */
    public void addRequiredMethod(String method,String explain,String model){
        // A null model is stored as the text "null", so every child holds a string.
        if(model == null) model = "null";
        // The timestamp is the current time in milliseconds, turned into a string by
        // concatenation.
        GDDebugChild child = new GDDebugChild(System.currentTimeMillis()+"",model);
        List<GDDebugChild> list = new ArrayList<>();
        list.add(child);
        // The children are serialized to a JSON string before going into the parent, which is the
        // form addMethod parses back.
        GDDebugParent parent = new GDDebugParent(method,explain,true,JSON.toJSONString(list));
        addMethod(parent);
    }

    /**
     * 加入可选接口
     */
    public void addSelectedMethod(String method,String explain,String model){
        if(model == null) model = "null";
        GDDebugChild child = new GDDebugChild(System.currentTimeMillis()+"",model);
        List<GDDebugChild> list = new ArrayList<>();
        list.add(child);
        GDDebugParent parent = new GDDebugParent(method,explain,false,JSON.toJSONString(list));
        addMethod(parent);
    }

    /**
     * 获取保存的调试内容
     */
    public Map<String,Object> getDebugList() {
        String json = mSharedPreferences.getString(GD_DEBUG_LIST,"");
        // Values in the returned map come from parsed JSON, not GDDebugParent instances, so
        // addMethod converts each one back before use.
        return JSONObject.toJavaObject(JSON.parseObject(json), Map.class);
    }

    private void putDebugList(Map<String,Object> map){
        // The true argument writes formatted JSON; the whole map is stored under one key.
        String json = JSON.toJSONString(map, true);
        editor.putString(GD_DEBUG_LIST,json);
        editor.commit();
    }

    private void addMethod(GDDebugParent parent){
        if(parent == null || parent.getDebugChildren() == null || parent.getDebugChildren() == null) return;
        Map<String,Object> jsonMap = getDebugList();
        if(jsonMap == null){
            jsonMap = new HashMap<>();
        }
        // When the method already has an entry, it is converted back into a GDDebugParent so its
        // children can be merged.
        GDDebugParent instance = JSONObject.toJavaObject((JSON) jsonMap.get(parent.getMethod()),GDDebugParent.class);
        if(instance != null && instance.getDebugChildren() != null){
            List<GDDebugChild> list = JSON.parseArray(instance.getDebugChildren(),GDDebugChild.class);
            // With 5 or more stored entries, the first 4 are kept and the new one makes 5.
            if(list.size() >= 5 ){
                list = list.subList(0, 4);
            }
            List<GDDebugChild> newChildren = JSON.parseArray(parent.getDebugChildren(),GDDebugChild.class);
            // The new child goes to index 0, so the list stays newest first; only the first child
            // of the incoming parent is used.
            list.add(0,newChildren.get(0));
            instance.setDebugChildren(JSON.toJSONString(list));
            // The stored entry keeps its explain text and required flag; only its children change.
            jsonMap.put(instance.getMethod(),instance);
        }else{
            // A first call for a method stores the incoming parent as is, with its single child.
            jsonMap.put(parent.getMethod(),parent);
        }
        // Rewrites the whole map and commits synchronously.
        putDebugList(jsonMap);
    }

    /**
     * 设置SDK调试
     */
    public void setSDKDebug(boolean isDebug) {
        editor.putBoolean(SDK_DEBUG, isDebug);
        editor.commit();
    }

    public boolean isSDKDebug() {
        // Debugging is off until setSDKDebug(true) is saved.
        return mSharedPreferences.getBoolean(SDK_DEBUG, false);
    }
}
