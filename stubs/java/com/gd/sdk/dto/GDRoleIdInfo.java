// Stand-in for the sign-in SDK's saved game role (com.gd.sdk.dto); the SDK is private. Kept as
// JSON, so every field has a getter and a setter.
package com.gd.sdk.dto;

public class GDRoleIdInfo {
    private String userId;
    private String roleId;
    private String roleName;
    private String level;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
