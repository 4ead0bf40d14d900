package com.mob.secverify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mob.MobSDK;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.LandUiSettings;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.ui.AuthPageActivity;
import com.mob.secverify.ui.component.LoginAdapter;

/**
 * Stand-in for MobTech SecVerify (carrier one-click login), which is not served and needs a SIM and a
 * carrier. The "SIM" is what the host side sets with {@link #setPhoneNumber}; the authorisation page is
 * {@link AuthPageActivity}. Every setting is recorded in the public fields.
 */
public class SecVerify {

    /** pageCallback code: the authorisation page was started. */
    public static final int PAGE_OPENED = 6119140;
    public static final int ERR_POLICY_NOT_GRANTED = 6119001;
    public static final int ERR_NO_NUMBER = 6119002;
    public static final int ERR_NO_CONTEXT = 6119003;

    /** The number of the device's SIM (null: no SIM) and its carrier. */
    public static String phoneNumber;
    public static String operator = "CMCC";

    public static UiSettings uiSettings;
    public static LandUiSettings landUiSettings;
    public static Class<? extends LoginAdapter> adapterClass;
    public static boolean autoFinish = true;
    public static int timeOut;
    public static boolean debugMode;
    public static PageCallback pageCallback;
    public static GetTokenCallback tokenCallback;

    public static void setPhoneNumber(String phone) {
        phoneNumber = phone;
    }

    /** Why one-click login is unavailable, or null when it is available. */
    public static VerifyException checkSupport() {
        if (!Boolean.TRUE.equals(MobSDK.policyGranted)) return new VerifyException(ERR_POLICY_NOT_GRANTED, "未同意隐私政策");
        if (phoneNumber == null || phoneNumber.isEmpty()) return new VerifyException(ERR_NO_NUMBER, "当前环境不支持一键登录");
        return null;
    }

    public static boolean isVerifySupport() {
        return checkSupport() == null;
    }

    public static void preVerify(PreVerifyCallback callback) {
        VerifyException e = checkSupport();
        if (e == null) {
            callback.onComplete(null);
        } else {
            callback.onFailure(e);
        }
    }

    public static void setUiSettings(UiSettings settings) {
        uiSettings = settings;
    }

    public static void setLandUiSettings(LandUiSettings settings) {
        landUiSettings = settings;
    }

    public static void setAdapterClass(Class<? extends LoginAdapter> cls) {
        adapterClass = cls;
    }

    /** true: the page closes itself after each result; false: only {@link #finishOAuthPage()} closes it. */
    public static void autoFinishOAuthPage(boolean auto) {
        autoFinish = auto;
    }

    public static void setTimeOut(int millis) {
        timeOut = millis;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Opens the authorisation page; its buttons answer through tokenCallback. */
    public static void verify(PageCallback page, GetTokenCallback token) {
        pageCallback = page;
        tokenCallback = token;
        Context context = MobSDK.getContext();
        if (context == null) {
            page.pageCallback(ERR_NO_CONTEXT, "MobSDK 未初始化");
            return;
        }
        context.startActivity(new Intent(context, AuthPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        page.pageCallback(PAGE_OPENED, "授权页已拉起");
    }

    public static void finishOAuthPage() {
        Activity page = AuthPageActivity.current;
        if (page != null) page.finish();
    }
}
