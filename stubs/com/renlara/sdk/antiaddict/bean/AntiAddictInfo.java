package com.renlara.sdk.antiaddict.bean;

/**
 * Stand-in for the maker's anti-addiction SDK status of a user, which cannot be had (read as JSON).
 */
public class AntiAddictInfo {

    private final String uid;
    private final int age;
    private final boolean realName;
    private final boolean adult;

    public AntiAddictInfo(String uid, int age, boolean realName, boolean adult) {
        this.uid = uid;
        this.age = age;
        this.realName = realName;
        this.adult = adult;
    }

    @Override
    public String toString() {
        return uid + "," + age + "," + realName + "," + adult;
    }
}
