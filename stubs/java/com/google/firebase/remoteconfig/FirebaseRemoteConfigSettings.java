// Stand-in for Firebase Remote Config's settings (firebase-config, not served). The callers set
// nothing on the builder, and this stand-in's fetch has nothing to tune.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
