package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ByteDance AppLog, which is not served. Nothing is sent anywhere:
 * every call is recorded in {@link #events} as text and logged through the configured logger, if any.
 */
public class AppLog {

    public static final List<String> events = new ArrayList<>();
    /** The configuration of the last init, null before it. */
    public static InitConfig config;

    static void record(String event) {
        synchronized (events) {
            events.add(event);
        }
        InitConfig c = config;
        if (c != null && c.getLogger() != null) c.getLogger().log("AppLog " + event, null);
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        record("init(" + initConfig.getAppId() + "," + initConfig.getChannel() + "," + initConfig.uriConfig + ","
                + initConfig.enablePlay + ")");
    }

    public static void onEventV3(String event) {
        record(event);
    }

    public static void onEventV3(String event, JSONObject params) {
        record(event + " " + params);
    }

    public static void onResume(Activity activity) {
        record("onResume(" + activity.getClass().getSimpleName() + ")");
    }

    public static void onPause(Activity activity) {
        record("onPause(" + activity.getClass().getSimpleName() + ")");
    }
}
