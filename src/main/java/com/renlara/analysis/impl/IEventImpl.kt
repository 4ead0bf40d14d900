/*
 * Contract for one analytics reporting channel: initSDK readies it with the application and a
 * debug flag, then each onEvent method forwards one account, role, level, payment or custom event.
 */
package com.renlara.analysis.impl

import android.app.Application

import com.renlara.analysis.bean.PayEvent

import org.json.JSONObject

/**
 * 数据上报渠道
 */
interface IEventImpl {

    fun initSDK(application: Application, debug: Boolean)

    fun onEventRegister(registerType: String, accountId: String?)

    fun onEventLogin(loginType: String, accountId: String, success: Boolean)

    fun onEventLogin(loginType: String, success: Boolean)

    fun onEventCreateGameRole(roleId: String, roleName: String?)

    fun onEventUpdateLevel(level: Int)

    fun onEventPay(payEvent: PayEvent)

    fun onEventCustomDefine(event: String, param: JSONObject?)
}
