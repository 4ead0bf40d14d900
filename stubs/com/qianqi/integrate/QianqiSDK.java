package com.qianqi.integrate;

import android.content.Context;

import com.qianqi.integrate.bean.SDKConfigData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the host integration framework's entry class, which cannot be had.
 * Serves the settings of assets/sdk_config.properties and records the anti-addiction tracking calls.
 */
public class QianqiSDK {

    /** trackAntiLogin / trackAntiPay arguments, in call order (2 start, 1 allowed, 0 refused). */
    public static final List<Integer> antiLoginTracks = new ArrayList<>();
    public static final List<Integer> antiPayTracks = new ArrayList<>();

    private static final SDKConfigData DATA = new SDKConfigData();
    private static boolean loaded;

    /**
     * The one shared settings object. The file is read the first time a context is given; a value the
     * host set before that (setValue) is kept.
     */
    public static synchronized SDKConfigData getData(Context context) {
        if (!loaded && context != null) {
            loaded = true;
            try (InputStream in = context.getAssets().open("sdk_config.properties")) {
                Properties p = new Properties();
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String key : p.stringPropertyNames()) {
                    if (DATA.getValue(key).isEmpty()) DATA.setValue(key, p.getProperty(key).trim());
                }
            } catch (Exception ignored) {
                // no settings file: every key reads ""
            }
        }
        return DATA;
    }

    public static void trackAntiLogin(int state) {
        antiLoginTracks.add(state);
    }

    public static void trackAntiPay(int state) {
        antiPayTracks.add(state);
    }
}
