// Stand-in for the sign-in SDK's Facebook promotion code listener (com.gd.sdk.listener); the SDK is
// private. Nothing here calls it, so it has no members.
package com.gd.sdk.listener;

public interface FacebookGetPromotionDetailsCodeListener {
}
