/*
 * Nothing is sent: each report becomes one text line in AppLog.events, where the real helper sends
 * an AppLog event.
 */
package com.bytedance.applog;

/**
 * Stand-in for ByteDance AppLog's game event helper, which is not served.
 * Each report is recorded through {@link AppLog} as "name(arg1,arg2,...)".
 */
public class GameReportHelper {

    private static void report(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(args[i]);
        }
        AppLog.record(sb.append(')').toString());
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        report("onEventRegister", method, isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        report("onEventLogin", method, isSuccess);
    }

    public static void onEventCreateGameRole(String roleId) {
        report("onEventCreateGameRole", roleId);
    }

    public static void onEventUpdateLevel(int level) {
        report("onEventUpdateLevel", level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency,
                                       boolean isSuccess, int amount) {
        report("onEventPurchase", type, name, id, num, channel, currency, isSuccess, amount);
    }
}
