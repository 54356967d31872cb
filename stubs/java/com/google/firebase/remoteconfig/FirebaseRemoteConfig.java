// Stand-in for Firebase Remote Config (firebase-config, not served). There is no Firebase
// project to fetch from: its project holds no values unless a test's own call sets them
// (setProjectValuesForTest); a fetch brings those, activate makes them the ones read, and a key
// without one reads the default set from the XML resource
// (<defaultsMap><entry><key/><value/></entry>...</defaultsMap>).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final int LAST_FETCH_STATUS_SUCCESS = -1;
    private static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;

    private static FirebaseRemoteConfig instance;

    private static final Map<String, String> projectValues = new HashMap<String, String>();

    private final Map<String, String> defaults = new HashMap<String, String>();
    private final Map<String, String> fetched = new HashMap<String, String>();
    private final Map<String, String> active = new HashMap<String, String>();
    private boolean fetchPending = false;
    private long fetchTimeMillis = -1;
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** What the project holds from now on (a test's own call only); the app sees it after a fetch and activate. */
    public static void setProjectValuesForTest(Map<String, String> values) {
        synchronized (projectValues) {
            projectValues.clear();
            projectValues.putAll(values);
        }
    }

    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        try {
            Map<String, String> values = readDefaults(applicationContext(), resourceId);
            defaults.clear();
            defaults.putAll(values);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Fetches the project's values. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        synchronized (projectValues) {
            fetched.clear();
            fetched.putAll(projectValues);
        }
        fetchPending = true;
        fetchTimeMillis = System.currentTimeMillis();
        lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        return Tasks.forResult(null);
    }

    /** Activates the last fetch; true when there was a fetch to activate. */
    public synchronized Task<Boolean> activate() {
        boolean activated = fetchPending;
        if (activated) {
            active.clear();
            active.putAll(fetched);
        }
        fetchPending = false;
        return Tasks.forResult(activated);
    }

    /** Fetches, then activates what was fetched; true when values were activated. */
    public synchronized Task<Boolean> fetchAndActivate() {
        fetch(0);
        return activate();
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(fetchTimeMillis, lastFetchStatus);
    }

    /** The activated value, else the default; "" when there is none. */
    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    /** The value of getString read as a boolean: "true" in any case is true, anything else false. */
    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    private static Map<String, String> readDefaults(Context context, int resourceId) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } finally {
            parser.close();
        }
        return values;
    }

    /** On a device Firebase's init provider hands over the application; here it is asked for. */
    private static Context applicationContext() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }
}
