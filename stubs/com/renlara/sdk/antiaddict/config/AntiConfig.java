package com.renlara.sdk.antiaddict.config;

/**
 * Stand-in for the maker's anti-addiction SDK configuration, which cannot be had.
 */
public class AntiConfig {

    private final String appId;
    private final String appKey;
    private final String packageId;
    private final String service;

    public AntiConfig(String appId, String appKey, String packageId, String service) {
        this.appId = appId;
        this.appKey = appKey;
        this.packageId = packageId;
        this.service = service;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPackageId() {
        return packageId;
    }

    /** The service address; this replacement works offline and only records it. */
    public String getService() {
        return service;
    }
}
