package com.qianqi.integrate.bean;

/**
 * Stand-in for the host integration framework's login result, which cannot be had.
 * exInfo is a JSON object {"verified":int,"age":int}.
 */
public class LoginResult {

    private final String userId;
    private final String channelUserId;
    private final String exInfo;

    public LoginResult(String userId, String channelUserId, String exInfo) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.exInfo = exInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getExInfo() {
        return exInfo;
    }
}
