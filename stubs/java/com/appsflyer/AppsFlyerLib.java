// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib), which is not served:
// events are reported to no one.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
