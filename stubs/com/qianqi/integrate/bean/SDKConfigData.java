package com.qianqi.integrate.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host integration framework's settings bean, which cannot be had.
 */
public class SDKConfigData {

    private final Map<String, String> values = new HashMap<>();

    /** "" when the key is missing, never null. */
    public synchronized String getValue(String key) {
        String v = values.get(key);
        return v == null ? "" : v;
    }

    /** The host's way to set or override a value (e.g. serverUrl pointing at a local server). */
    public synchronized void setValue(String key, String value) {
        values.put(key, value);
    }
}
