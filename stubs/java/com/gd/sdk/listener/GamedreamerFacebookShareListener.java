// Stand-in for the sign-in SDK's Facebook share listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

public interface GamedreamerFacebookShareListener {
    void onFacebookShare(int shareResult);
}
