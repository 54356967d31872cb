// Stand-in for the sign-in SDK's member center listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

public interface GamedreamerMemberListener {
    void onLogout();
}
