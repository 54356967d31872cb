// Stand-in for the sign-in SDK's start listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

public interface GamedreamerStartListener {
    void onSuccess();

    void onExit();
}
