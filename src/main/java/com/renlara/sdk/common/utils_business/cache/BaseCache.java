/*
 * Process-wide singleton holding the application Context, app identity and settings, plus a
 * thread-safe key-value map. Other helpers read the Context from here, so setContext must be
 * called before them.
 */
package com.renlara.sdk.common.utils_business.cache;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存：应用 Context、SDK 参数及服务端下发的开关
 */
public class BaseCache {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BaseCache instance;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why put turns a null value into a
     * removal.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    /**
     * Holds the application Context when one is available, so no Activity is kept alive.
     */
    private Context context;
    private long appId;
    private String appKey = "";
    private String packageId = "";
    private boolean landscape;
    private String serverUrl = "";

    public static BaseCache getInstance() {
        // The check outside the lock skips synchronization once created, and the check inside
        // prevents two threads from each creating one.
        if (instance == null) {
            synchronized (BaseCache.class) {
                if (instance == null) instance = new BaseCache();
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Prefers the application Context; if it is null, the given Context itself is kept, and
        // null stays null.
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * A fixed string, not a stored field.
     */
    public String getSdkVersion() {
        return "1.0.0";
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** 读取缓存值，不存在时返回 def（Kotlin 可写作 cache["key", def]） */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        // The cast is unchecked, so a stored value of another type surfaces as a
        // ClassCastException where the caller uses it; for example, after put("k", 1) a get("k",
        // "") used as a String throws.
        Object value = values.get(key);
        return value == null ? def : (T) value;
    }

    /** 写入缓存值，null 即删除 */
    public void put(String key, Object value) {
        // After put(key, null), get returns the default again.
        if (value == null) values.remove(key);
        else values.put(key, value);
    }
}
