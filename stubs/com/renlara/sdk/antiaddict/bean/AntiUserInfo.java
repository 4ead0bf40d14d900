package com.renlara.sdk.antiaddict.bean;

/**
 * Stand-in for the maker's anti-addiction SDK user, which cannot be had.
 * age -1 (the default) means the user has not passed real-name verification.
 */
public class AntiUserInfo {

    private String uid;
    private int age = -1;
    private String channelUserId;
    private String thirdUserId;
    private String channelId;
    private String subChannelId;
    private String subChannelName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSubChannelId(String subChannelId) {
        this.subChannelId = subChannelId;
    }

    public void setSubChannelName(String subChannelName) {
        this.subChannelName = subChannelName;
    }

    @Override
    public String toString() {
        return uid + "," + age + "," + channelUserId + "," + thirdUserId + "," + channelId + "," + subChannelId + ","
                + subChannelName;
    }
}
