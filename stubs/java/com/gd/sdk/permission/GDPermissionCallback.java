// Stand-in for the sign-in SDK's permission callback (com.gd.sdk.permission); the SDK is private.
package com.gd.sdk.permission;

public interface GDPermissionCallback {
    void onPermissionCallback(int requestCode, int callback);
}
