/*
 * Wraps the anti-addiction SDK in one shared instance that syncs the logged-in user and role,
 * gates login and payment, and reacts to forced offline notices. initAntiSdk must run first
 * because it sets openAntiAddict. Until that flag is on, every other public method returns early,
 * and the login and pay checks allow at once. setAntiAddictUserInfo builds antiUserInfo, which the
 * refusal handlers and openVerify read later. A refused check or an offline notice sends an
 * unverified user to real-name verification; success re-runs the same check with the saved uid,
 * money and callbacks, and failure passes the refusal on or logs out.
 */
package com.renlara.internal.manager;

import android.app.Activity;
import android.os.Handler;

import com.qianqi.integrate.QianqiSDK;
import com.qianqi.integrate.bean.LoginResult;
import com.qianqi.integrate.helper.SDKHelper;
import com.renlara.internal.interfaces.AntiAddictLoginCallBack;
import com.renlara.internal.interfaces.AntiAddictPayCallBack;
import com.renlara.sdk.Road7Platform;
import com.renlara.sdk.antiaddict.Road7AntiAddictSDK;
import com.renlara.sdk.antiaddict.bean.AntiAddictInfo;
import com.renlara.sdk.antiaddict.bean.AntiRoleInfo;
import com.renlara.sdk.antiaddict.bean.AntiUserInfo;
import com.renlara.sdk.antiaddict.bean.InitAntiParam;
import com.renlara.sdk.antiaddict.callback.AntiAddictCallback;
import com.renlara.sdk.antiaddict.callback.LoginCheckCallback;
import com.renlara.sdk.antiaddict.callback.PayCheckCallback;
import com.renlara.sdk.antiaddict.config.AntiConfig;
import com.renlara.sdk.common.utils_base.utils.JsonUtils;
import com.renlara.sdk.common.utils_base.utils.LogUtils;
import com.renlara.sdk.common.utils_business.cache.BaseCache;
import com.renlara.sdk.function.submit.bean.GameRoleBean;
import com.renlara.sdk.interfaces.VerifyCallback;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷帮助类
 */
public class AntiAddictManager {

    /**
     * Only the lifecycle and callbacks below use this tag; addictInfoUpdate logs without a tag.
     */
    private static final String TAG = "AntiAddictHelper";
    /**
     * True only when the flag given to initAntiSdk is exactly "1". It stays false before
     * initialisation, so every SDK call is skipped until then.
     */
    private boolean openAntiAddict;
    /**
     * Held weakly so this long-lived singleton does not keep the activity alive. openVerify treats
     * a cleared reference as a failed verification.
     */
    private WeakReference<Activity> mActivity;

    /**
     * The callbacks from the latest login and pay checks. openVerify uses them to resume or refuse
     * after verification, and each new check replaces the earlier one.
     */
    private AntiAddictLoginCallBack antiAddictLoginCallBack;
    private AntiAddictPayCallBack antiAddictPayCallBack;

    /**
     * These tell openVerify which flow to resume: LOGIN_STATE re-runs the login check, PAY_STATE
     * re-runs the pay check, and GAME_STATE only syncs status after an offline notice.
     */
    private static final int LOGIN_STATE = 1;
    private static final int PAY_STATE = 2;
    private static final int GAME_STATE = 3;
    /**
     * Built by setAntiAddictUserInfo. Its uid, not the uid passed to a check, decides real-name
     * status in the refusal and offline handlers.
     */
    private AntiUserInfo antiUserInfo;
    /**
     * Saved by the check methods (uid by both, money only by the pay check) so the checks can be
     * re-run after verification. enterGame also reads uid.
     */
    private String uid;
    private String money;
    private static AntiAddictManager instance;

    /**
     * Synchronized lazy creation, so concurrent first calls still share a single manager and its
     * flow state.
     */
    public static synchronized AntiAddictManager getInstance() {
        if (null == instance) {
            instance = new AntiAddictManager();
        }
        return instance;
    }

    private AntiAddictManager() {

    }

    /**
     * 初始化防沉迷
     */
    public void initAntiSdk(final Activity activity, final boolean debug, final String clientAntiAddictionFlag) {
        LogUtils.d(TAG, "----initAntiSdk----" + "isDebug=" + debug + ",openAntiAddict=" + clientAntiAddictionFlag);
        openAntiAddict = "1".equals(clientAntiAddictionFlag);
        mActivity = new WeakReference<>(activity);
        // When disabled, only the flag and the activity are kept: the SDK is not initialised and
        // no offline callback is registered.
        if (!openAntiAddict) return;
        String service = "https://cn-server-sdk.example/";
        // The app id, key and package id are read from BaseCache, so that cache must be filled
        // before this call.
        String appId = String.valueOf(BaseCache.getInstance().getAppId());
        String appKey = BaseCache.getInstance().getAppKey();
        String packageId = BaseCache.getInstance().getPackageId();
        AntiConfig antiConfig = new AntiConfig(appId, appKey, packageId, service);
        InitAntiParam initAntiParam = new InitAntiParam(debug, antiConfig);
        Road7AntiAddictSDK.getInstance().initAntiSDK(activity, initAntiParam);
        Road7AntiAddictSDK.getInstance().setAntiAddictCallback(new AntiAddictCallback() {

            @Override
            public void addictInfoUpdate(AntiAddictInfo antiAddictInfo) {
                LogUtils.d("addictInfoUpdate" + JsonUtils.toJson(antiAddictInfo));
            }

            @Override
            public void offLine(int code) {

                if (isRealNameUnverified(antiUserInfo.getUid())) {
                    openVerify(GAME_STATE);
                } else {
                    logout(true);
                }
            }
        });
    }

    /**
     * 设置玩家信息
     */
    public void setAntiAddictUserInfo(LoginResult loginResult) {
        LogUtils.d(TAG, "----setAntiAddictUserInfo----");
        if (!openAntiAddict) return;
        // A new object is built on each login, so nothing from the previous account carries over.
        antiUserInfo = new AntiUserInfo();
        antiUserInfo.setUid(loginResult.getUserId());

        int age;
        try {
            JSONObject jsonObject = new JSONObject(loginResult.getExInfo());
            // The age is taken only when "verified" is 200; any other value stores -1. If exInfo
            // is not valid JSON or lacks a key, setAge is skipped but the other fields are still
            // synced.
            if (jsonObject.getInt("verified") == 200) {
                age = jsonObject.getInt("age");
            } else {
                age = -1;
            }
            antiUserInfo.setAge(age);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        antiUserInfo.setChannelUserId(String.valueOf(loginResult.getChannelUserId()));
        antiUserInfo.setThirdUserId(String.valueOf(loginResult.getUserId()));
        antiUserInfo.setChannelId(QianqiSDK.getData(mActivity.get()).getValue("channelId"));
        antiUserInfo.setSubChannelId(QianqiSDK.getData(mActivity.get()).getValue("subChannelId"));
        antiUserInfo.setSubChannelName(QianqiSDK.getData(mActivity.get()).getValue("subChannelName"));
        Road7AntiAddictSDK.getInstance().syncAntiUserInfo(antiUserInfo);
    }

    /**
     * 判断登录用户的在线时长是否受限制
     */
    public void checkLoginDuration(final String uid, AntiAddictLoginCallBack antiAddictLoginCallBack) {
        LogUtils.d(TAG, "----checkLoginDuration----");
        // When disabled, the callback is told to allow straight away, so callers need not check
        // the flag themselves.
        if (!openAntiAddict) {
            if (null != antiAddictLoginCallBack)
                antiAddictLoginCallBack.allowLogin();
            return;
        }
        // Tracking codes: 2 when a check starts, 1 when it is allowed and 0 when it is refused.
        // checkMoneyLimit uses the same scheme.
        QianqiSDK.trackAntiLogin(2);
        this.uid = uid;
        this.antiAddictLoginCallBack = antiAddictLoginCallBack;
        Road7AntiAddictSDK.getInstance().loginCheck(uid, new LoginCheckCallback() {
            @Override
            public void allowLogin() {
                QianqiSDK.trackAntiLogin(1);
                if (null != AntiAddictManager.this.antiAddictLoginCallBack)
                    AntiAddictManager.this.antiAddictLoginCallBack.allowLogin();
            }

            @Override
            public void forbidLogin(int code, String message) {
                LogUtils.e(TAG, "code:" + code + ",message:" + message);
                QianqiSDK.trackAntiLogin(0);
                // For an unverified user a refusal opens verification instead of reaching the
                // caller. The caller hears back only after that verification fails or the re-check
                // ends.
                if (isRealNameUnverified(antiUserInfo.getUid())) {
                    openVerify(LOGIN_STATE);
                } else {
                    if (null != AntiAddictManager.this.antiAddictLoginCallBack)
                        AntiAddictManager.this.antiAddictLoginCallBack.forbidLogin(code, message);
                }
            }
        });
    }

    /**
     * 角色进入游戏
     */
    public void enterGame(GameRoleBean gameRoleBean) {
        LogUtils.d(TAG, "----enterGame----");
        if (!openAntiAddict) return;
        AntiRoleInfo antiRoleInfo = new AntiRoleInfo();
        antiRoleInfo.setRoleId(gameRoleBean.getRoleId());
        antiRoleInfo.setRoleName(gameRoleBean.getRoleName());
        antiRoleInfo.setLevel(gameRoleBean.getRoleLevel());
        antiRoleInfo.setVipLevel(gameRoleBean.getVipLevel());
        antiRoleInfo.setGameZoneId(gameRoleBean.getGameZoneId());
        Road7AntiAddictSDK.getInstance().syncAntiRoleInfo(antiRoleInfo);
        // The status sync and enterGame both use the uid saved by the last checkLoginDuration or
        // checkMoneyLimit, not an id from gameRoleBean.
        Road7AntiAddictSDK.getInstance().syncAntiAddictStatus(uid);

        Road7AntiAddictSDK.getInstance().enterGame(uid);
    }

    /**
     * 切换账号时退出防沉迷
     */
    public void doSwitch() {
        LogUtils.d(TAG, "----doSwitch----");
        if (!openAntiAddict) return;
        Road7AntiAddictSDK.getInstance().exit();
    }

    /**
     * 下单时判断用户的限额
     */
    public void checkMoneyLimit(final String uid, final String money, AntiAddictPayCallBack antiAddictPayCallBack) {
        LogUtils.d(TAG, "----checkMoneyLimit----");
        if (!openAntiAddict) {
            if (null != antiAddictPayCallBack)
                antiAddictPayCallBack.allowPay();
            return;
        }
        QianqiSDK.trackAntiPay(2);
        this.uid = uid;
        this.money = money;
        this.antiAddictPayCallBack = antiAddictPayCallBack;
        Road7AntiAddictSDK.getInstance().payCheck(uid, money, new PayCheckCallback() {
            @Override
            public void allowPay() {
                QianqiSDK.trackAntiPay(1);
                if (null != AntiAddictManager.this.antiAddictPayCallBack)
                    AntiAddictManager.this.antiAddictPayCallBack.allowPay();
            }

            @Override
            public void forbidPay(int code, String message) {
                LogUtils.e(TAG, "code:" + code + ",message:" + message);
                QianqiSDK.trackAntiPay(0);
                // Same routing as the login refusal, but the pay flow resumes through PAY_STATE.
                if (isRealNameUnverified(antiUserInfo.getUid())) {
                    openVerify(PAY_STATE);
                } else {
                    if (null != AntiAddictManager.this.antiAddictPayCallBack)
                        AntiAddictManager.this.antiAddictPayCallBack.forbidPay(code, message);
                }
            }
        });
    }

    /**
     * 检查用户是否尚未实名认证
     *
     * @return 未实名认证时为 true
     */
    private boolean isRealNameUnverified(String uid) {
        // Negates the SDK's real-name flag, so a verified user gives false.
        return !Road7AntiAddictSDK.getInstance().getRealNameState(uid);
    }

    /**
     * 打开实名认证页面
     *
     * @param state LOGIN_STATE、PAY_STATE 或 GAME_STATE
     */
    private void openVerify(final int state) {
        VerifyCallback verifyCallback = new VerifyCallback() {
            @Override
            public void finish(int age) {
                // The age from verification replaces the one from login, and the user is re-synced
                // before any retry so the SDK judges the retry with it.
                antiUserInfo.setAge(age);
                Road7AntiAddictSDK.getInstance().syncAntiUserInfo(antiUserInfo);
                if (state == LOGIN_STATE) {
                    // Re-runs the check with the saved arguments. A refusal in the re-run goes
                    // through forbidLogin or forbidPay again.
                    checkLoginDuration(uid, antiAddictLoginCallBack);
                } else if (state == PAY_STATE) {
                    checkMoneyLimit(uid, money, antiAddictPayCallBack);
                } else {
                    Road7AntiAddictSDK.getInstance().syncAntiAddictStatus(uid);
                }
            }

            @Override
            public void fail(int code, String message) {
                // On a login failure the refusal is reported and the account is switched without
                // the logout callback. A pay failure only reports. An offline failure performs a
                // full logout.
                if (state == LOGIN_STATE) {
                    if (null != antiAddictLoginCallBack) {
                        antiAddictLoginCallBack.forbidLogin(code, message);
                        logout(false);
                    }
                } else if (state == PAY_STATE) {
                    if (null != antiAddictPayCallBack) {
                        antiAddictPayCallBack.forbidPay(code, message);
                    }
                } else {
                    logout(true);
                }
            }
        };
        // Without a live activity the verify screen cannot open, so the same fail path runs with
        // code -1.
        Activity activity = mActivity.get();
        if (null == activity) {
            verifyCallback.fail(-1, "verify fail");
            return;
        }
        Road7Platform.getInstance().openVerify(activity, verifyCallback);
    }

    /**
     * 退出账号
     * @param callBackGame 是否回调游戏
     */
    private void logout(boolean callBackGame) {
        // When callBackGame is true, the game is told about the logout and the anti-addiction
        // session exits first. In every case an account switch follows.
        if (callBackGame) {
            SDKHelper.logoutSuccessCallback();
            Road7AntiAddictSDK.getInstance().exit();
        }
        // Posted 500 ms later through a Handler bound to the calling thread's Looper, so this must
        // run on a thread that has one.
        new Handler().postDelayed(() -> SDKHelper.doSwitch(true), 500);
    }
}
