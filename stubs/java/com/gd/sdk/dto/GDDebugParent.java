// Stand-in for the sign-in SDK's debug record of one method (com.gd.sdk.dto): its name, what it
// does, whether it is required, and its entries as a JSON array. The SDK is private. Kept as JSON,
// so it has a no-argument constructor and setters.
package com.gd.sdk.dto;

public class GDDebugParent {
    private String method;
    private String explain;
    private boolean required;
    private String debugChildren;

    public GDDebugParent() {
    }

    public GDDebugParent(String method, String explain, boolean required, String debugChildren) {
        this.method = method;
        this.explain = explain;
        this.required = required;
        this.debugChildren = debugChildren;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getDebugChildren() {
        return debugChildren;
    }

    public void setDebugChildren(String debugChildren) {
        this.debugChildren = debugChildren;
    }
}
