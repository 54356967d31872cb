// Stand-in for the sign-in SDK's version info (com.gd.sdk.dto); the SDK is private.
package com.gd.sdk.dto;

public class GDVersionInfo {
    private String sdkUpdateUrl;

    public String getSdkUpdateUrl() {
        return sdkUpdateUrl;
    }
}
