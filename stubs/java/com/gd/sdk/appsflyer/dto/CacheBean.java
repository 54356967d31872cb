// Stand-in for the sign-in SDK's cached AppsFlyer invite event (com.gd.sdk.appsflyer.dto); the SDK
// is private. Kept in preferences as JSON, keyed by its event key.
package com.gd.sdk.appsflyer.dto;

public class CacheBean {
    public String mEventKey;
}
