/*
 * Maps the IEventImpl and ILifeCycleImpl contract onto the AppLog SDK. initSDK builds an
 * InitConfig from the constructor's appId and channel and then initializes AppLog. The event
 * methods report through static GameReportHelper and AppLog calls, so they share no state with
 * this object. Some inputs are dropped: accountId on register and login, and roleName on role
 * creation. onCreate does nothing, while resume and pause forward only non-null activities.
 */
package com.renlara.analysis.chanel.toutiao

import android.app.Activity
import android.app.Application
import android.util.Log

import com.bytedance.applog.AppLog
import com.bytedance.applog.GameReportHelper
import com.bytedance.applog.ILogger
import com.bytedance.applog.InitConfig
import com.renlara.analysis.bean.PayEvent
import com.renlara.analysis.impl.IEventImpl
import com.renlara.analysis.impl.ILifeCycleImpl

import org.json.JSONObject

class ToutiaoEventHelper(private val appId: String, private val channel: String) : IEventImpl,
        ILifeCycleImpl {

    override fun initSDK(application: Application, debug: Boolean) {
        val config = InitConfig(appId, channel)
        config.setUriConfig(0)
        config.setEnablePlay(true)
        // debug 模式下输出 SDK 日志
        if (debug) {
            // A logger is attached only when debug is true, so release builds get no SDK log
            // output.
            config.setLogger(object : ILogger {
                override fun log(s: String?, throwable: Throwable?) {
                    Log.d("toutiao", s, throwable)
                }
            })
        }
        // 初始化AppLog
        AppLog.init(application, config)
    }

    override fun onEventRegister(registerType: String, accountId: String?) {
        // accountId is not passed on, and the register event is always reported as successful.
        GameReportHelper.onEventRegister(registerType, true)
    }

    override fun onEventLogin(loginType: String, accountId: String, success: Boolean) {
        // Delegates to the two-argument overload, so accountId is discarded.
        onEventLogin(loginType, success)
    }

    override fun onEventLogin(loginType: String, success: Boolean) {
        GameReportHelper.onEventLogin(loginType, success)
    }

    override fun onEventCreateGameRole(roleId: String, roleName: String?) {
        // Only roleId is reported; roleName is ignored.
        GameReportHelper.onEventCreateGameRole(roleId)
    }

    override fun onEventUpdateLevel(level: Int) {
        GameReportHelper.onEventUpdateLevel(level)
    }

    override fun onEventPay(payEvent: PayEvent) {
        // PayEvent fields are passed by position, so this order must match onEventPurchase's
        // parameter order.
        GameReportHelper.onEventPurchase(
                payEvent.productType,
                payEvent.productName,
                payEvent.productId,
                payEvent.number,
                payEvent.payChannel,
                payEvent.coinType,
                payEvent.isSuccess,
                payEvent.money
        )
    }

    override fun onEventCustomDefine(event: String, param: JSONObject?) {
        // A null param selects the overload without parameters instead of passing null on.
        if (param == null) {
            AppLog.onEventV3(event)
        } else {
            AppLog.onEventV3(event, param)
        }
    }


    override fun onCreate(activity: Activity?) {

    }

    override fun onResume(activity: Activity?) {
        // Null activities are skipped, so no resume is reported for them.
        if (activity != null) {
            AppLog.onResume(activity)
        }
    }

    override fun onPause(activity: Activity?) {
        if (activity != null) {
            AppLog.onPause(activity)
        }
    }
}
