// Stand-in for the sign-in SDK's common result listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

public interface GamedreamerObjectListener {
    void onObject(String json);
}
