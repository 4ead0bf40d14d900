/*
 * Values are only stored for AppLog.init to echo; none of them changes behaviour here.
 */
package com.bytedance.applog;

/**
 * Stand-in for ByteDance AppLog's init configuration, which is not served.
 */
public class InitConfig {

    private final String appId;
    private final String channel;
    int uriConfig;
    boolean enablePlay;
    private ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public ILogger getLogger() {
        return logger;
    }
}
