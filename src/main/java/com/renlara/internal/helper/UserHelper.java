/*
 * Handles user-facing pages (market rating, personal center, customer service, real-name
 * verification) and the game's role events. gameEvent stores the latest role, which
 * openCustomerService uses when the game gives no role id. ENTER_GAME starts an anti-addiction
 * session and a new session id, reported online to RealNameAuthManager; onLeave, called by
 * LoginHelper before logout or account switch, reports that session offline and clears it. Other
 * event types go to the analytics proxy when it exists.
 */
package com.renlara.internal.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.qianqi.integrate.bean.CustomerServiceParam;
import com.qianqi.integrate.bean.SubmitExtraDataParams;
import com.qianqi.integrate.helper.SDKHelper;
import com.renlara.analysis.GameEventProxy;
import com.renlara.internal.manager.AntiAddictManager;
import com.renlara.sdk.Road7Platform;
import com.renlara.sdk.common.utils_base.utils.LogUtils;
import com.renlara.sdk.function.account.AccountManager;
import com.renlara.sdk.function.auth.RealNameAuthManager;
import com.renlara.sdk.function.submit.bean.GameRoleBean;
import com.renlara.sdk.interfaces.VerifyCallback;
import com.renlara.sdk.ui.activity.CustomerWebActivity;

import java.util.UUID;

/**
 * 评价、个人中心、客服、实名认证和游戏事件
 */
public class UserHelper {

    private static final String TAG = "UserHelper";
    private static UserHelper instance;
    /**
     * 最近一次 gameEvent 上报的角色，客服页缺少角色时使用
     */
    private GameRoleBean gameRole;
    /**
     * 每次进入游戏生成的会话 id，用于在线事件上报
     */
    private String sessionId;

    private UserHelper() {
    }

    public static synchronized UserHelper getInstance() {
        if (instance == null) {
            instance = new UserHelper();
        }
        return instance;
    }

    /**
     * 跳转应用市场评价
     */
    public void openEvaluationSystem(Activity activity, String msg) {
        // Opens the store page for this app's own package in a new task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing store app is caught; the user sees a short toast instead of a crash.
            Toast.makeText(activity, "未找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    public void openPersonalCenter(Activity activity, String msg) {
        AccountManager.INSTANCE.personalCenter(activity);
    }

    /**
     * 个人中心关闭时的结果码
     */
    public void onPersonalCenterResult(int code) {
        SDKHelper.personalCenterCallback(code);
    }

    public void openCustomerService(Activity activity, CustomerServiceParam param) {
        // The stored role is used only when the game's role id is null or empty and a gameEvent
        // has run; otherwise a role is built from the param, even with an empty id.
        GameRoleBean role = TextUtils.isEmpty(param.getRoleId()) && gameRole != null ? gameRole
                : new GameRoleBean(param.getRoleId(), param.getRoleName(), param.getRoleLevel(),
                param.getVipLevel(), param.getServerId());
        Intent intent = new Intent(activity, CustomerWebActivity.class);
        intent.putExtra("GameRoleBean", role);
        activity.startActivity(intent);
    }

    public void openVerify(Activity activity, String ex) {
        Road7Platform.getInstance().openVerify(activity, new VerifyCallback() {
            @Override
            public void finish(int age) {
                // Success sends status 1 with JSON such as {"age":18} for age 18; failure sends 0
                // with the message.
                SDKHelper.openVerifyCallback(1, "{\"age\":" + age + "}");
            }

            @Override
            public void fail(int code, String message) {
                LogUtils.e(TAG, "verify fail, code:" + code + ", message:" + message);
                SDKHelper.openVerifyCallback(0, message);
            }
        });
    }

    public void gameEvent(Activity activity, SubmitExtraDataParams data, String ex) {
        // Every call replaces the stored role, whatever its data type.
        gameRole = new GameRoleBean(data.getRoleId(), data.getRoleName(), data.getRoleLevel(),
                data.getVipLevel(), data.getServerId());
        GameEventProxy proxy = LifeCycleHelper.getEventProxy();
        switch (data.getDataType()) {
            case SubmitExtraDataParams.ENTER_GAME:
                AntiAddictManager.getInstance().enterGame(gameRole);
                // Each entry overwrites the id, so onLeave reports offline only for the latest
                // one.
                sessionId = UUID.randomUUID().toString();
                // 1 上线
                if (AccountManager.INSTANCE.getLoginState()) RealNameAuthManager.onEvent(sessionId, 1);
                break;
            case SubmitExtraDataParams.CREATE_ROLE:
                if (proxy != null) proxy.onEventCreateGameRole(nonNull(data.getRoleId()), data.getRoleName());
                break;
            case SubmitExtraDataParams.LEVEL_UP:
                try {
                    // Parsing runs only when a proxy exists: " 35 " reports 35, while "Lv5" or a
                    // null level is caught and logged.
                    if (proxy != null) proxy.onEventUpdateLevel(Integer.parseInt(data.getRoleLevel().trim()));
                } catch (NumberFormatException | NullPointerException e) {
                    LogUtils.e(TAG, "bad role level: " + data.getRoleLevel());
                }
                break;
            default:
                // 其它类型为自定义事件，事件名由 ex 给出
                if (proxy != null && !TextUtils.isEmpty(ex)) proxy.onEventCustomDefine(ex, null);
                break;
        }
    }

    /**
     * 玩家离开（登出、切换账号）时上报下线
     */
    public void onLeave() {
        // 2 下线
        if (sessionId != null && AccountManager.INSTANCE.getLoginState()) RealNameAuthManager.onEvent(sessionId, 2);
        // Cleared even when nothing was reported, so a repeated onLeave sends no second offline
        // event.
        sessionId = null;
    }

    /**
     * Role ids go to a non-null Kotlin parameter, so null becomes "".
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
