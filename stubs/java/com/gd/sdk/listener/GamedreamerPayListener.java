// Stand-in for the sign-in SDK's payment listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

public interface GamedreamerPayListener {
    void onPayResult(boolean isOK, int code);
}
