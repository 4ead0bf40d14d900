package com.bytedance.applog;

/**
 * Stand-in for ByteDance AppLog's logger interface, which is not served.
 */
public interface ILogger {

    void log(String s, Throwable throwable);
}
