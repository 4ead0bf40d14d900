package com.renlara.sdk.antiaddict.bean;

import com.renlara.sdk.antiaddict.config.AntiConfig;

/**
 * Stand-in for the maker's anti-addiction SDK init parameters, which cannot be had.
 */
public class InitAntiParam {

    private final boolean debug;
    private final AntiConfig config;

    public InitAntiParam(boolean debug, AntiConfig config) {
        this.debug = debug;
        this.config = config;
    }

    public boolean isDebug() {
        return debug;
    }

    public AntiConfig getConfig() {
        return config;
    }
}
