/*
 * Adapts integration-layer calls to internal helpers. Login, pay, user-centre pages and lifecycle
 * events are forwarded to helper singletons, most of them after a null check on the activity.
 * initSDK reads the debug flag from config and maps the init result to SDKHelper's success or
 * failure callback. loginSuccess passes each login result through the anti-addiction steps before
 * the caller sees it. Activity results and permission results go straight to the platform object.
 */
package com.renlara.internal.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.qianqi.integrate.bean.CustomerServiceParam;
import com.qianqi.integrate.bean.LoginResult;
import com.qianqi.integrate.bean.PayParams;
import com.qianqi.integrate.bean.SDKConfigData;
import com.qianqi.integrate.bean.SubmitExtraDataParams;
import com.qianqi.integrate.callback.LoginExCallback;
import com.qianqi.integrate.helper.SDKHelper;
import com.renlara.internal.helper.LifeCycleHelper;
import com.renlara.internal.helper.LoginHelper;
import com.renlara.internal.helper.PayHelper;
import com.renlara.internal.helper.UserHelper;
import com.renlara.internal.interfaces.AntiAddictLoginCallBack;
import com.renlara.internal.interfaces.BackCallBack;
import com.renlara.internal.interfaces.InitCallBack;
import com.renlara.internal.interfaces.LifeCycleInterface;
import com.renlara.internal.manager.AntiAddictManager;
import com.renlara.sdk.Road7Platform;
import com.renlara.sdk.common.utils_base.utils.LogUtils;

public class PocketSDK implements LifeCycleInterface {

    private static PocketSDK instance;

    private PocketSDK() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static PocketSDK getInstance() {
        if (instance == null) {
            instance = new PocketSDK();
        }
        return instance;
    }

    /**
     * A null activity returns without reporting either init success or failure to SDKHelper.
     */
    public void initSDK(final Activity activity, SDKConfigData configData) {
        if (null == activity)
            return;

        // Debug mode is on only when isDebug is exactly "1"; any other value means false.
        boolean debug = configData.getValue("isDebug").equals("1");
        LifeCycleHelper.getInstance().initSDK(activity,debug,new InitCallBack() {
            @Override
            public void success() {
                SDKHelper.initSuccess();
            }

            @Override
            public void fail() {
                // Failure is reported with code -1 and a fixed message, because InitCallBack.fail
                // carries no detail.
                SDKHelper.initFail(-1,"unkown");

            }
        });

    }

    public void setFloatVisible(Activity currentActivity, boolean visible) {
    }

    public void showLogin(Activity currentActivity, int type) {
        LoginHelper.getInstance().showLogin(currentActivity, type);
    }

    public void autoLogin(Activity currentActivity) {
        // A null activity is dropped silently, with no callback to the caller.
        if (currentActivity!=null){
            LoginHelper.getInstance().autoLogin(currentActivity);
        }
    }

    public void exit(Activity currentActivity) {

    }

    public void logout(Activity currentActivity) {
        if (currentActivity!=null){
            LoginHelper.getInstance().logout(currentActivity);
        }
    }

    public void loginSuccess(final LoginResult loginResult, final LoginExCallback loginExCallback) {
        // Order matters: the user info must be synced first, because a refused check reads its uid
        // from that synced info.
        AntiAddictManager.getInstance().setAntiAddictUserInfo(loginResult);
        AntiAddictManager.getInstance().checkLoginDuration(loginResult.getUserId(), new AntiAddictLoginCallBack() {
            @Override
            public void allowLogin() {
                // The original result reaches the caller only after the anti-addiction check
                // allows the login.
                loginExCallback.loginExSuccess(loginResult);

            }
            @Override
            public void forbidLogin(int code, String message) {
                LogUtils.e("登录拦截---" + "code:" + code + ", message:" + message );
                // The fail type is passed as 0, and the anti-addiction code and message are
                // forwarded unchanged.
                loginExCallback.loginExFail(0,  code, message);
            }
        });
    }
    public void loginFail(int type, int errorCode, String errorMsg) {
        LogUtils.e("登录失败：" + errorMsg  + "," + errorMsg);
        // Forwarded unchanged to SDKHelper after logging.
        SDKHelper.loginFail(type, errorCode, errorMsg);
    }
    public void pay(Activity currentActivity, PayParams payParams) {

        // The activity is handed to PayHelper as given, without the null check the other forwards
        // make.
        PayHelper.getInstance().pay(currentActivity, payParams);
    }

    public void openEvaluationSystem(Activity currentActivity, String msg) {
        if (currentActivity!=null){
            UserHelper.getInstance().openEvaluationSystem(currentActivity,msg);
        }
    }

    public void openPersonalCenter(Activity currentActivity, String msg) {
        if (currentActivity!=null){
            UserHelper.getInstance().openPersonalCenter(currentActivity,msg);
        }
    }

    public void openCustomerService(Activity currentActivity, CustomerServiceParam customerServiceParam) {
        // Both the activity and the parameters must be non-null, otherwise the request is dropped.
        if (currentActivity==null || customerServiceParam==null){
            return;
        }
        UserHelper.getInstance().openCustomerService(currentActivity,customerServiceParam);

    }

    public void openVerify(Activity currentActivity, String ex) {
        // Unlike the other page openers, a null activity is reported back through
        // openVerifyCallback with code 0 rather than dropped.
        if (null != currentActivity) {
            UserHelper.getInstance().openVerify(currentActivity, ex);
        } else {
            SDKHelper.openVerifyCallback(0, "open fail");
        }
    }

    public void gameEvent(Activity currentActivity, SubmitExtraDataParams data, String ex) {
        if(currentActivity!=null){
            UserHelper.getInstance().gameEvent(currentActivity, data, ex);
        }
    }

    public void backPressed(Activity currentActivity, BackCallBack backCallBack) {
        // Back presses are handled as an exit request by the lifecycle helper, which receives the
        // callback for the result.
        LifeCycleHelper.getInstance().exit(currentActivity, backCallBack);
    }



    /**
     * 生命周期
     */
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        // Each lifecycle method skips a null activity and otherwise forwards to the lifecycle
        // helper unchanged.
        if (activity != null)
            LifeCycleHelper.getInstance().onCreate(activity, bundle);
    }

    @Override
    public void onPause(Activity activity) {
        if (activity != null)
            LifeCycleHelper.getInstance().onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (activity != null)
            LifeCycleHelper.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        if (activity != null)
            LifeCycleHelper.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (activity != null)
            LifeCycleHelper.getInstance().onResume(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Forwarded without a null check, since no activity is involved.
        LifeCycleHelper.getInstance().onNewIntent(intent);
    }

    @Override
    public void onStop(Activity activity) {
        if (activity != null)
            LifeCycleHelper.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activity != null)
            LifeCycleHelper.getInstance().onDestroy(activity);
    }

    @Override
    public void applicationInit(Application application) {

    }

    @Override
    public void applicationAttachBaseContext(Context base) {
        LifeCycleHelper.getInstance().applicationAttachBaseContext(base);
    }

    @Override
    public void applicationOnCreate(Application application) {
        Log.d("--->","applicationOnCreate-");

        // Logs, then forwards the application to the lifecycle helper.
        LifeCycleHelper.getInstance().applicationOnCreate(application);
    }

    @Override
    public void applicationOnConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void activityAttachBaseContext(Context base) {
        LifeCycleHelper.getInstance().activityAttachBaseContext(base);
    }

    @Override
    public void activityOnConfigurationChanged(Configuration newConfig) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded unchanged to the platform object, with no filtering by request code.
        Road7Platform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission result arrays are passed through to the platform object without being
        // inspected.
        Road7Platform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
