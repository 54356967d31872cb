// Stand-in for the sign-in SDK's Facebook app invite listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

public interface FacebookAppInviteListener {
    void onResult(int code, String msg);
}
