// Stand-in for Firebase Instance ID (firebase-iid). The served library needs a FirebaseApp made
// from the google-services values by Firebase's init provider, and then asks Firebase's servers
// for the token; neither can be had here. The app asks for its instance id only to refresh it and
// reads nothing of the answer, so this one answers at once with a result that carries nothing.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
        });
    }
}
