/*
 * Runs a payment request through argument and login checks, then an anti-addiction spending limit,
 * then the payment page. The user id and price go to AntiAddictManager.checkMoneyLimit; allowPay
 * builds an OrderBean and opens PayContent, whose result becomes paySuccess or payFail for the
 * game and is then reported to analytics. Each outcome shown here answers the game with one
 * SDKHelper pay call.
 */
package com.renlara.internal.helper;

import android.app.Activity;

import com.qianqi.integrate.bean.PayParams;
import com.qianqi.integrate.helper.SDKHelper;
import com.renlara.analysis.GameEventProxy;
import com.renlara.analysis.bean.PayEvent;
import com.renlara.internal.interfaces.AntiAddictPayCallBack;
import com.renlara.internal.manager.AntiAddictManager;
import com.renlara.sdk.common.utils_base.utils.LogUtils;
import com.renlara.sdk.common.utils_business.cache.BaseCache;
import com.renlara.sdk.function.account.AccountManager;
import com.renlara.sdk.function.pay.bean.OrderBean;
import com.renlara.sdk.interfaces.ResultCallBack;
import com.renlara.sdk.ui.content.PayContent;

/**
 * 支付：登录检查 → 防沉迷限额 → 下单支付页
 */
public class PayHelper {

    private static final String TAG = "PayHelper";
    private static PayHelper instance;

    private PayHelper() {
    }

    public static synchronized PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    public void pay(final Activity activity, final PayParams payParams) {
        // Both checks answer with code -1 and return before any limit check or order.
        if (activity == null || payParams == null) {
            SDKHelper.payFail(-1, "支付参数错误");
            return;
        }
        if (!AccountManager.INSTANCE.getLoginState()) {
            SDKHelper.payFail(-1, "请先登录");
            return;
        }
        // Captured before the asynchronous limit check, so the order uses the user logged in when
        // pay was called.
        final long userId = AccountManager.INSTANCE.getUserId();
        // 限额按分传入
        AntiAddictManager.getInstance().checkMoneyLimit(String.valueOf(userId), String.valueOf(payParams.getPrice()),
                new AntiAddictPayCallBack() {
                    @Override
                    public void allowPay() {
                        // appId comes from BaseCache, filled by Road7Platform.loadConfig, and is 0
                        // when the appId setting was bad.
                        OrderBean order = new OrderBean(null, null, userId, BaseCache.getInstance().getAppId(),
                                payParams.getCpOrderId(), payParams.getProductId(), payParams.getProductName(),
                                payParams.getPrice(), 0, System.currentTimeMillis(), payParams.getExtension());
                        PayContent.pay(activity, order, new ResultCallBack() {
                            @Override
                            public void onResult(Object result, int code, String message) {
                                // Success needs both code 0 and an OrderBean result; code 0 with
                                // any other result goes to payFail with code 0.
                                boolean paid = result instanceof OrderBean && code == 0;
                                if (paid) {
                                    SDKHelper.paySuccess(((OrderBean) result).getOrderId());
                                } else {
                                    LogUtils.e(TAG, "pay fail, code:" + code + ", message:" + message);
                                    SDKHelper.payFail(code, message);
                                }
                                // Reported after the game callback, for success and failure alike.
                                onEventPay(payParams, paid);
                            }
                        });
                    }

                    @Override
                    public void forbidPay(int code, String message) {
                        // A refused payment reaches the game with the limit check's own code and
                        // message and is not reported to analytics.
                        SDKHelper.payFail(code, message);
                    }
                });
    }

    /**
     * The price is divided by 100 in integer arithmetic: 648 fen reports 6 yuan and 99 fen reports
     * 0. Channel "alipay", quantity 1 and coin "¥" are fixed.
     */
    private void onEventPay(PayParams payParams, boolean success) {
        GameEventProxy proxy = LifeCycleHelper.getEventProxy();
        if (proxy == null) return;
        // 上报金额单位为元
        proxy.onEventPay(new PayEvent("default", nonNull(payParams.getProductName()), nonNull(payParams.getProductId()),
                1, "alipay", "¥", success, payParams.getPrice() / 100));
    }

    /**
     * PayEvent takes non-null Kotlin Strings, so null is turned into "" here.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
