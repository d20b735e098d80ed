/*
 * Holds one school user as the user-id, roles and info replies describe it. Every field is exposed
 * through a getter alone.
 */
package com.ralvario.modulehome.mvp.m;

/**
 * A user in one school, as the user-id, roles and info replies give it.
 */
public class SchoolUserModel {
    private String userId;
    private String role;
    private String userRoleId;
    private String nickName;
    private String avatarUrl;
    private String userName;
    /**
     * A primitive long, so a missing createTime reads as 0 rather than null.
     */
    private long createTime;

    public String getUserId() {
        return userId;
    }

    public String getRole() {
        return role;
    }

    public String getUserRoleId() {
        return userRoleId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public long getCreateTime() {
        return createTime;
    }
}
