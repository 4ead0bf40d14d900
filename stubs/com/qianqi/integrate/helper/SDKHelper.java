package com.qianqi.integrate.helper;

import com.qianqi.integrate.bean.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host integration framework's callback hub, which cannot be had.
 * Every call is recorded in {@link #calls} as "name(arg1,arg2)" and forwarded to the listener, if any.
 */
public class SDKHelper {

    /** What plays the host (a test, the example) listens here. */
    public interface Listener {
        void onCall(String name, Object... args);
    }

    public static final List<String> calls = new ArrayList<>();
    /** The LoginResult of the last loginSuccess call. */
    public static LoginResult lastLoginResult;
    private static Listener listener;

    public static void setListener(Listener l) {
        listener = l;
    }

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(args[i] instanceof LoginResult ? ((LoginResult) args[i]).getUserId() : args[i]);
        }
        synchronized (calls) {
            calls.add(sb.append(')').toString());
        }
        Listener l = listener;
        if (l != null) l.onCall(name, args);
    }

    public static void initSuccess() {
        record("initSuccess");
    }

    public static void initFail(int code, String msg) {
        record("initFail", code, msg);
    }

    /** Recorded as "loginSuccess(userId)"; the listener gets the LoginResult, also kept in {@link #lastLoginResult}. */
    public static void loginSuccess(LoginResult result) {
        lastLoginResult = result;
        record("loginSuccess", result);
    }

    public static void loginFail(int type, int code, String msg) {
        record("loginFail", type, code, msg);
    }

    public static void logoutSuccessCallback() {
        record("logoutSuccessCallback");
    }

    public static void doSwitch(boolean isSwitch) {
        record("doSwitch", isSwitch);
    }

    /** code 1 = success. */
    public static void openVerifyCallback(int code, String msg) {
        record("openVerifyCallback", code, msg);
    }

    public static void paySuccess(String orderId) {
        record("paySuccess", orderId);
    }

    public static void payFail(int code, String msg) {
        record("payFail", code, msg);
    }

    public static void personalCenterCallback(int code) {
        record("personalCenterCallback", code);
    }

    public static void accountUpgradeCallback(String oldUid, String newUid) {
        record("accountUpgradeCallback", oldUid, newUid);
    }
}
