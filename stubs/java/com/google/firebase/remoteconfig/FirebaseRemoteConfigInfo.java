// Stand-in for Firebase Remote Config's fetch info (firebase-config, not served).
package com.google.firebase.remoteconfig;

/**
 * A class here, where Firebase declares an interface; it just holds the two values it was built
 * with.
 */
public class FirebaseRemoteConfigInfo {
    private final long fetchTimeMillis;
    private final int lastFetchStatus;

    FirebaseRemoteConfigInfo(long fetchTimeMillis, int lastFetchStatus) {
        this.fetchTimeMillis = fetchTimeMillis;
        this.lastFetchStatus = lastFetchStatus;
    }

    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }

    public int getLastFetchStatus() {
        return lastFetchStatus;
    }
}
