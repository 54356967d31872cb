/*
 * Keeps a map from event key to CacheBean as one JSON string in the private gd_appsflyer_sp
 * preferences file. getCacheMap parses the stored string into a HashMap, and saveCacheBeanToMap
 * reads that map, adds one bean and writes the whole map back.
 */
package com.gd.sdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.gd.sdk.appsflyer.dto.CacheBean;

import java.util.HashMap;

public class GDAFActiveInviteSharedPreferences {

    private static final String GD_APPSFLYER_SP = "gd_appsflyer_sp";
    private static final String ACTIVE_INVITE_CACHE_MAP = "active_invite_cache_map";
    private SharedPreferences mSharedPreferences;

    public GDAFActiveInviteSharedPreferences(Context context){
        mSharedPreferences = context.getSharedPreferences(GD_APPSFLYER_SP,Context.MODE_PRIVATE);
    }


    /**
     * 第一次获取没有数据时，需要进行初始化并put到sp中
     */
    public HashMap<String, CacheBean> getCacheMap() {
        String map = mSharedPreferences.getString(ACTIVE_INVITE_CACHE_MAP, "{}");
        // With nothing stored, the "{}" default parses to an empty map; the null branch below
        // stores an empty map as JSON when parsing yields null.
        HashMap<String,CacheBean> hashMap = JSON.parseObject(map, new TypeReference<HashMap<String,CacheBean>>(){}, new Feature[0]);
        if(hashMap == null){
            hashMap = new HashMap<String, CacheBean>();
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putString(ACTIVE_INVITE_CACHE_MAP,JSON.toJSONString(hashMap));
            edit.apply();
        }

        return hashMap;
    }

    public void saveCacheBeanToMap(CacheBean bean){
        HashMap<String,CacheBean> hashMap = getCacheMap();
        // A bean with the same mEventKey replaces the earlier one, so each key keeps only its
        // latest bean.
        hashMap.put(bean.mEventKey,bean);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(ACTIVE_INVITE_CACHE_MAP,JSON.toJSONString(hashMap));
        // apply writes to disk in the background; the in-memory preferences update at once, so an
        // immediate getCacheMap sees the new bean.
        edit.apply();
    }
}
