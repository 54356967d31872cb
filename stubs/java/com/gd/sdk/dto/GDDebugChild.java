// Stand-in for the sign-in SDK's debug record entry (com.gd.sdk.dto): when a method was called and
// with what. The SDK is private. Kept as JSON, so it has a no-argument constructor and setters.
package com.gd.sdk.dto;

public class GDDebugChild {
    private String time;
    private String model;

    public GDDebugChild() {
    }

    public GDDebugChild(String time, String model) {
        this.time = time;
        this.model = model;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
