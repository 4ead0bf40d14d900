/*
 * Connects the host's application and activity lifecycle calls to SDK setup. setUpContext and
 * initEvent run from several entry points and each does its work once. applicationOnCreate builds
 * the reporting proxy from the host config, and initSDK builds it if still missing. initSDK then
 * checks the stored privacy agreement: with it, initPlatform runs at once; without it, config is
 * loaded and the privacy page is shown, and accepting it stores the agreement, reports the grant
 * to MobSDKManager and runs initPlatform. initPlatform starts the account platform, then
 * anti-addiction, and only then reports success to the caller.
 */
package com.renlara.internal.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mob.MobSDK;
import com.qianqi.integrate.QianqiSDK;
import com.qianqi.integrate.bean.SDKConfigData;
import com.renlara.analysis.GameEventProxy;
import com.renlara.analysis.chanel.toutiao.ToutiaoEventHelper;
import com.renlara.internal.interfaces.BackCallBack;
import com.renlara.internal.interfaces.InitCallBack;
import com.renlara.internal.manager.AntiAddictManager;
import com.renlara.sdk.Road7Platform;
import com.renlara.sdk.common.utils_base.interfaces.CallBackListener;
import com.renlara.sdk.common.utils_base.utils.LogUtils;
import com.renlara.sdk.common.utils_business.cache.BaseCache;
import com.renlara.sdk.common.utils_business.cache.SharePreferencesCache;
import com.renlara.sdk.function.mobtech.MobSDKManager;
import com.renlara.sdk.ui.activity.PrivacyPolicyActivity;
import com.renlara.sdk.ui.dialog.TipsDialog;

import kotlin.Unit;

/**
 * 生命周期与初始化：上下文、MobSDK、数据上报、隐私政策、SDK 初始化和防沉迷
 */
public class LifeCycleHelper {

    private static final String TAG = "LifeCycleHelper";
    private static final String KEY_PRIVACY = "is_agree_privacy_policy";
    private static LifeCycleHelper instance;
    /**
     * 数据上报代理，applicationOnCreate 创建；宿主未转发时 initSDK 补建
     */
    private static GameEventProxy eventProxy;
    /**
     * Set before MobSDK.init, so later calls from application attach, activity attach or initSDK
     * skip a second init for the lifetime of this singleton.
     */
    private boolean mobInit;

    private LifeCycleHelper() {
    }

    public static synchronized LifeCycleHelper getInstance() {
        if (instance == null) {
            instance = new LifeCycleHelper();
        }
        return instance;
    }

    /**
     * 其它 helper 上报事件用，未初始化时为 null
     */
    public static GameEventProxy getEventProxy() {
        return eventProxy;
    }

    public void applicationAttachBaseContext(Context base) {
        setUpContext(base);
    }

    public void applicationOnCreate(Application application) {
        setUpContext(application);
        initEvent(application);
    }

    public void activityAttachBaseContext(Context base) {
        setUpContext(base);
    }

    /**
     * 保存 Application 上下文（只设一次）并初始化 MobSDK
     */
    private void setUpContext(Context context) {
        if (context == null) return;
        // Prefers the application context so an Activity passed in is not the one kept; if
        // getApplicationContext returns null, the given context is used as is.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Only the first non-null context is stored; later calls never replace it.
        if (BaseCache.getInstance().getContext() == null) {
            BaseCache.getInstance().setContext(appContext);
        }
        if (!mobInit) {
            mobInit = true;
            MobSDK.init(appContext);
        }
    }

    private void initEvent(Application application) {
        // Builds the proxy at most once: a repeat applicationOnCreate or the initSDK fallback
        // returns here, and a null application leaves it unset.
        if (eventProxy != null || application == null) return;
        SDKConfigData data = QianqiSDK.getData(application);
        eventProxy = new GameEventProxy(new ToutiaoEventHelper(data.getValue("appLogAppId"), data.getValue("appLogChannel")));
        // Debug is on only when isDebug is exactly "1"; any other value, or null, gives false.
        eventProxy.initSDK(application, "1".equals(data.getValue("isDebug")));
    }

    public void initSDK(final Activity activity, final boolean debug, final InitCallBack callBack) {
        // Set first so the following log line already honours the flag.
        LogUtils.setDebug(debug);
        LogUtils.d(TAG, "----initSDK----debug=" + debug);
        // Covers hosts that forwarded no application calls. activity must be non-null, since
        // getApplication is called on it next.
        setUpContext(activity);
        initEvent(activity.getApplication());
        // Once agreement is stored, later starts skip the policy page and go straight to platform
        // init.
        if (SharePreferencesCache.getBoolean(KEY_PRIVACY, false)) {
            initPlatform(activity, debug, callBack);
            return;
        }
        // 隐私页的协议链接含 appId，显示前先读入配置
        Road7Platform.getInstance().loadConfig(activity);
        // 首次启动先同意隐私政策；拒绝时由隐私页二次确认并退出
        PrivacyPolicyActivity.Companion.newInstance(activity, () -> {
            // Agreement is stored before init, so even a failed init does not show the page again
            // on the next start.
            SharePreferencesCache.putBoolean(KEY_PRIVACY, true);
            MobSDKManager.INSTANCE.submitPolicyGrantResult(true, null);
            initPlatform(activity, debug, callBack);
            // Returning Unit.INSTANCE satisfies the Kotlin function type the privacy page takes.
            return Unit.INSTANCE;
        });
    }

    private void initPlatform(final Activity activity, final boolean debug, final InitCallBack callBack) {
        // callBack is called without a null check, so initSDK needs a non-null InitCallBack.
        Road7Platform.getInstance().init(activity, new CallBackListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Anti-addiction starts only after a successful platform init and before the game
                // hears success, using the clientAntiAddictionFlag setting.
                AntiAddictManager.getInstance().initAntiSdk(activity, debug,
                        QianqiSDK.getData(activity).getValue("clientAntiAddictionFlag"));
                callBack.success();
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.e(TAG, "init fail, code:" + code + ", message:" + message);
                callBack.fail();
            }
        });
    }

    /**
     * 返回键：二次确认后回调游戏退出，取消只关闭弹窗
     */
    public void exit(Activity activity, final BackCallBack backCallBack) {
        // Does nothing for a missing or finishing activity or a null callback, so no dialog is
        // attached to a closing window.
        if (activity == null || activity.isFinishing() || backCallBack == null) return;
        new TipsDialog.TipsDialogBuilder(activity)
                .setTitle("提示")
                .setMessage("确定要退出游戏吗？")
                .setCancel("取消", null)
                .setConfirm("退出", backCallBack::onExit)
                .builder()
                .show();
    }

    public void onCreate(Activity activity, Bundle bundle) {
        // Only create, resume and pause reach the reporting proxy; calls arriving before it exists
        // are dropped.
        if (eventProxy != null) eventProxy.onCreate(activity);
    }

    public void onResume(Activity activity) {
        if (eventProxy != null) eventProxy.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (eventProxy != null) eventProxy.onPause(activity);
    }

    /**
     * Start, restart, stop, destroy and new-intent calls are accepted and do nothing.
     */
    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }
}
