/*
 * Builds the signed login request from a UserInfo. getParams copies userName, pwd (sent under the
 * key password) and accountType into the map from mergeMap, then signs the full map. No dialog is
 * passed, and isCustomResult is overridden to return true.
 */
package com.renlara.sdk.function.account.task.account

import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.UserInfo

/**
 * 账号登录（普通账号、游客、快速登录）
 */
class LoginTask(private val userInfo: UserInfo, callBack: IBaseCallBack<AccountBean>) : BaseNetTask<AccountBean>(null, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userName", userInfo.userName)
            // pwd 已是 MD5
            put("password", userInfo.pwd)
            put("accountType", userInfo.accountType)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/login"
    }

    override fun isCustomResult(): Boolean {
        return true
    }
}
