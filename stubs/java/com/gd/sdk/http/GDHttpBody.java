// Stand-in for the sign-in SDK's HTTP request description (com.gd.sdk.http); the SDK is private.
package com.gd.sdk.http;

import java.util.Map;

public class GDHttpBody {
    private String url;
    private Map<String, String> headerMap;
    private Map<String, String> bodyMap;
    private int requestType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public Map<String, String> getBodyMap() {
        return bodyMap;
    }

    public int getRequestType() {
        return requestType;
    }
}
