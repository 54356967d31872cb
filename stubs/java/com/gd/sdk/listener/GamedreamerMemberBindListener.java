// Stand-in for the sign-in SDK's member center bind listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

public interface GamedreamerMemberBindListener {
    void onClose();

    void onLogout();
}
