// Stand-in for the sign-in SDK's plugin texts (com.gd.sdk.util.dto.GDResInfo); the SDK is private.
package com.gd.sdk.util.dto;

public class GDResInfo {
    private String gdSdkError;
    private String gdOk;

    public String getGdSdkError() {
        return gdSdkError;
    }

    public String getGdOk() {
        return gdOk;
    }
}
