/*
 * Builds the signed register request. loginType decides which verification key is sent, which
 * accountType and telephone are added, and which endpoint is used. All other values come from
 * userInfo, the network operator and the game properties.
 */
package com.renlara.sdk.function.account.task.account

import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.NetWorkUtil
import com.renlara.sdk.common.utils_business.ReadProperties
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.UserInfo

/**
 * 普通注册请求
 */
class RegisterTask(private val userInfo: UserInfo, private val loginType: Int, callback: IBaseCallBack<AccountBean>) : BaseNetTask<AccountBean>(null, callback) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userName", userInfo.userName)
            put("password", userInfo.pwd)
            put("userChannel", 0)
            put("verifyType", userInfo.verifyBean.verifyType)
            // For one-click login the verify code is sent as oneClickLoginToken; every other type
            // sends it as verifyCode.
            if (loginType == AccountTaskManager.LOGIN_TYPE_ONE_CLICK_LOGIN) {
                put("oneClickLoginToken", userInfo.verifyBean.verifyCode)
            } else {
                put("verifyCode", userInfo.verifyBean.verifyCode)
            }
            // Phone register sends accountType 12, silence register 13 and one-click login 14;
            // phone and one-click also send userName as telephone. Any other type, for example 3
            // or 1, sends accountType 0.
            when (loginType) {
                AccountTaskManager.LOGIN_TYPE_PHONE_REGISTER_AND_LOGIN -> {
                    put("accountType", 12)
                    put("telephone", userInfo.userName)
                }
                AccountTaskManager.LOGIN_TYPE_SILENCE_REGISTER -> {
                    put("accountType", 13)
                }
                AccountTaskManager.LOGIN_TYPE_ONE_CLICK_LOGIN -> {
                    put("accountType", 14)
                    put("telephone", userInfo.userName)
                }
                else -> {
                    put("accountType", 0)
                }
            }
            put("isp", NetWorkUtil.getNetOperator())
            put("report", ReadProperties.getProperties("game_id.properties"))
        }
        // sign runs once the map is complete.
        sign(params)
        return params
    }

    override fun getUrl(): String {
        // Only loginType 7 uses the silence path; all other types, phone and one-click included,
        // post to the cn register path.
        return when (loginType) {
            AccountTaskManager.LOGIN_TYPE_SILENCE_REGISTER -> "user-sdk/road7/user/silence/register"
            else -> "user-sdk/road7/user/cn/register"
        }
    }

    override fun isCustomResult(): Boolean {
        return true
    }
}
