// Stand-in for Firebase Instance ID's result (firebase-iid); see FirebaseInstanceId. Nothing here
// reads the id or token, so it has no members.
package com.google.firebase.iid;

public interface InstanceIdResult {
}
