package com.renlara.sdk.antiaddict.bean;

/**
 * Stand-in for the maker's anti-addiction SDK role, which cannot be had.
 */
public class AntiRoleInfo {

    private String roleId;
    private String roleName;
    private String level;
    private String vipLevel;
    private String gameZoneId;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setGameZoneId(String gameZoneId) {
        this.gameZoneId = gameZoneId;
    }

    @Override
    public String toString() {
        return roleId + "," + roleName + "," + level + "," + vipLevel + "," + gameZoneId;
    }
}
