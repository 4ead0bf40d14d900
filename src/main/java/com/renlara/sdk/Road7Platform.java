/*
 * Account SDK entry point held as a lazily built singleton. loadConfig copies host settings into
 * BaseCache and can run alone, before init, for the privacy page. init remembers the activity,
 * loads config, then runs InitTask; on success every returned entry is copied into BaseCache,
 * is_init is set and the listener is called. openVerify keeps one pending callback that
 * onVerifyResult delivers once. Activity and permission results are passed to PermissionUtils.
 */
package com.renlara.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.qianqi.integrate.QianqiSDK;
import com.renlara.sdk.common.utils_base.interfaces.CallBackListener;
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack;
import com.renlara.sdk.common.utils_base.utils.LogUtils;
import com.renlara.sdk.common.utils_base.utils.PermissionUtils;
import com.renlara.sdk.common.utils_business.cache.BaseCache;
import com.renlara.sdk.function.auth.RealNameAuthManager;
import com.renlara.sdk.function.init.InitTask;
import com.renlara.sdk.interfaces.VerifyCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号 SDK 入口：初始化、实名认证、Activity 结果转发
 */
public class Road7Platform {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile Road7Platform instance;
    /**
     * Weak, so the SDK does not keep a finished activity alive; it starts empty, so get() returns
     * null rather than throwing before init.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    /**
     * Only one verification can wait; a new openVerify replaces the previous callback, which then
     * gets no result.
     */
    private VerifyCallback verifyCallback;

    private Road7Platform() {
    }

    public static Road7Platform getInstance() {
        if (instance == null) {
            synchronized (Road7Platform.class) {
                if (instance == null) instance = new Road7Platform();
            }
        }
        return instance;
    }

    /**
     * 读取配置，拉取服务器开关后回调
     */
    public void init(Activity activity, final CallBackListener<Object> listener) {
        mActivity = new WeakReference<>(activity);
        loadConfig(activity);
        // A null dialog means no progress dialog; the callbacks run on the main thread after the
        // request.
        new InitTask(null, new IBaseCallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> data) {
                if (data != null) {
                    // Server values overwrite any BaseCache entry with the same key.
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        BaseCache.getInstance().put(entry.getKey(), entry.getValue());
                    }
                }
                // Set even when the server returned no data.
                BaseCache.getInstance().put("is_init", true);
                if (listener != null) listener.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.e("init fail code：" + code + ",message:" + message);
                if (listener != null) listener.onFailure(code, message);
            }
        }).execute();
    }

    /**
     * 读取宿主配置到 BaseCache（初始化前隐私页的协议链接也用到 appId）
     */
    public void loadConfig(Activity activity) {
        BaseCache cache = BaseCache.getInstance();
        if (cache.getContext() == null) cache.setContext(activity.getApplicationContext());
        // Stays 0 when the setting is missing (trim on null throws) or not a number; " 1001 "
        // gives 1001.
        long appId = 0;
        try {
            appId = Long.parseLong(QianqiSDK.getData(activity).getValue("appId").trim());
        } catch (Exception e) {
            LogUtils.e("appId 配置错误: " + e.getMessage());
        }
        cache.setAppId(appId);
        cache.setAppKey(QianqiSDK.getData(activity).getValue("appKey"));
        cache.setPackageId(QianqiSDK.getData(activity).getValue("packageId"));
        cache.setServerUrl(QianqiSDK.getData(activity).getValue("serverUrl"));
        // Taken from the activity's orientation when config is loaded.
        cache.setLandscape(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * 打开实名认证页面，结果经 onVerifyResult 回调一次
     */
    public void openVerify(Activity activity, VerifyCallback callback) {
        mActivity = new WeakReference<>(activity);
        verifyCallback = callback;
        RealNameAuthManager.openVerify(activity);
    }

    /**
     * The callback is cleared before it is called, so a repeated result is dropped. ok calls
     * finish with the age, otherwise fail with ageOrCode as the error code.
     */
    public void onVerifyResult(boolean ok, int ageOrCode, String msg) {
        VerifyCallback callback = verifyCallback;
        verifyCallback = null;
        if (callback == null) return;
        if (ok) {
            callback.finish(ageOrCode);
        } else {
            callback.fail(ageOrCode, msg);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity may be null if it was collected or no init or openVerify has run.
        PermissionUtils.getInstance().onActivityResult(mActivity.get(), requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
