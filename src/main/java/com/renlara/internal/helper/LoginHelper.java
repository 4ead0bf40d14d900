/*
 * Turns the game's login requests into AccountManager calls and turns account results back into
 * game callbacks. showLogin, autoLogin and logout drive AccountManager, reporting the player
 * offline through UserHelper first. The on* methods receive account results, report them to the
 * analytics proxy when one exists, and notify the game through SDKHelper. A successful login goes
 * through PocketSDK.loginSuccess first, whose callback decides whether the game gets loginSuccess
 * or loginFail.
 */
package com.renlara.internal.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.qianqi.integrate.bean.LoginResult;
import com.qianqi.integrate.callback.LoginExCallback;
import com.qianqi.integrate.helper.SDKHelper;
import com.renlara.analysis.GameEventProxy;
import com.renlara.internal.manager.AntiAddictManager;
import com.renlara.internal.sdk.PocketSDK;
import com.renlara.sdk.common.utils_base.utils.LogUtils;
import com.renlara.sdk.function.account.AccountManager;
import com.renlara.sdk.function.account.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录入口，以及 SDK 账号结果回调游戏（由 CallBackHelper 调用）
 */
public class LoginHelper {

    private static final String TAG = "LoginHelper";
    private static LoginHelper instance;

    private LoginHelper() {
    }

    public static synchronized LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    /**
     * 已登录时切换账号，否则打开登录
     */
    public void showLogin(Activity activity, int type) {
        if (activity == null) return;
        // onLeave reports offline only while getLoginState is still true, so it runs before
        // switchAccount or logout changes the account.
        if (AccountManager.INSTANCE.getLoginState()) {
            UserHelper.getInstance().onLeave();
            AccountManager.INSTANCE.switchAccount(activity);
        } else {
            // autoLogin passes true to the same call.
            AccountManager.INSTANCE.login(activity, false);
        }
    }

    public void autoLogin(Activity activity) {
        AccountManager.INSTANCE.login(activity, true);
    }

    public void logout(Activity activity) {
        UserHelper.getInstance().onLeave();
        AccountManager.INSTANCE.logout();
    }

    public void onLoginSuccess(UserInfo userInfo) {
        String uid = String.valueOf(userInfo.getUserId());
        // Falls back to the SDK uid when getGameUserId is null or empty; userId 1024 with no game
        // user id gives "1024" for both ids.
        String channelUserId = TextUtils.isEmpty(userInfo.getGameUserId()) ? uid : userInfo.getGameUserId();
        JSONObject exInfo = new JSONObject();
        // If a put throws, the result is still sent with the fields added so far.
        try {
            exInfo.put("verified", userInfo.getVerified());
            exInfo.put("age", userInfo.getAge());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameEventProxy proxy = LifeCycleHelper.getEventProxy();
        // The analytics login is reported before the PocketSDK check, so it is sent even when that
        // check ends in loginExFail.
        if (proxy != null) proxy.onEventLogin(loginType(userInfo), uid, true);
        // 经防沉迷检查后才回调游戏
        final LoginResult loginResult = new LoginResult(uid, channelUserId, exInfo.toString());
        PocketSDK.getInstance().loginSuccess(loginResult, new LoginExCallback() {
            @Override
            public void loginExSuccess(LoginResult result) {
                SDKHelper.loginSuccess(result);
            }

            @Override
            public void loginExFail(int type, int code, String message) {
                SDKHelper.loginFail(type, code, message);
            }
        });
    }

    public void onLoginFail(String message) {
        GameEventProxy proxy = LifeCycleHelper.getEventProxy();
        // No user info exists here, so the fixed type "road7" is reported; the game gets type 0
        // and code 0 with the message.
        if (proxy != null) proxy.onEventLogin("road7", false);
        PocketSDK.getInstance().loginFail(0, 0, message);
    }

    public void onLogout() {
        // The anti-addiction session ends before the game is told of the logout.
        AntiAddictManager.getInstance().doSwitch();
        SDKHelper.logoutSuccessCallback();
    }

    /**
     * 个人中心确认切换：结束防沉迷会话，由游戏回到登录（showLogin 会切换账号）
     */
    public void onSwitchAccount() {
        AntiAddictManager.getInstance().doSwitch();
        SDKHelper.doSwitch(true);
    }

    public void onRegister(UserInfo userInfo) {
        GameEventProxy proxy = LifeCycleHelper.getEventProxy();
        // The account id is reported as the decimal string of getUserId.
        if (proxy != null) proxy.onEventRegister(loginType(userInfo), String.valueOf(userInfo.getUserId()));
    }

    /**
     * 游客升级/绑定完成
     */
    public void onUpgrade(UserInfo oldUser, UserInfo newUser) {
        LogUtils.d(TAG, "upgrade " + oldUser.getUserId() + " -> " + newUser.getUserId());
        // Both ids go to the game as decimal strings of getUserId.
        SDKHelper.accountUpgradeCallback(String.valueOf(oldUser.getUserId()), String.valueOf(newUser.getUserId()));
    }

    /**
     * 上报用的登录方式：userType 0 游客、2 静默，其余按 accountType
     */
    private static String loginType(UserInfo userInfo) {
        // userType wins over accountType: userType 0 gives "guest" whatever the account type;
        // userType 1 with accountType 12 gives "phone", with 14 "one_click", and with any other
        // value "account".
        if (userInfo.getUserType() == 0) return "guest";
        if (userInfo.getUserType() == 2) return "silence";
        switch (userInfo.getAccountType()) {
            case 12:
                return "phone";
            case 14:
                return "one_click";
            default:
                return "account";
        }
    }
}
