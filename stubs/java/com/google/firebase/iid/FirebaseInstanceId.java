// Stand-in for Firebase Instance ID (firebase-iid). The served library needs a FirebaseApp made
// from the google-services values by Firebase's init provider, and then asks Firebase's servers
// for the token; neither can be had here. This one makes the id and token on the device.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String id;
    private final String token;

    private FirebaseInstanceId() {
        UUID uuid = UUID.randomUUID();
        id = Long.toHexString(uuid.getMostSignificantBits());
        token = id + ":" + Long.toHexString(uuid.getLeastSignificantBits());
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
