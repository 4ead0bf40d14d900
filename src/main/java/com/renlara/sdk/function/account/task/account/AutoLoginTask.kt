/*
 * Builds the signed token-login request. getParams puts the stored userId and sdkToken into the
 * map from mergeMap, then passes the whole map to sign before returning it. No dialog is given to
 * BaseNetTask.
 */
package com.renlara.sdk.function.account.task.account

import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.UserInfo

/**
 * 自动登录：以上次登录的 userId + sdkToken 登录
 */
class AutoLoginTask(private val userInfo: UserInfo, callBack: IBaseCallBack<AccountBean>) : BaseNetTask<AccountBean>(null, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userId", userInfo.userId)
            put("sdkToken", userInfo.sdkToken)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/token/login"
    }

    /**
     * Returns true here, as LoginTask does. Tasks that don't override it keep the BaseNetTask
     * default.
     */
    override fun isCustomResult(): Boolean {
        return true
    }
}
