/*
 * Sends a signed request that holds only the userName and expects a UserInfo back through the
 * callback. The map comes from mergeMap, gets this one key, and is signed before getParams returns
 * it.
 */
package com.renlara.sdk.function.account.task.account

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.function.account.bean.UserInfo

/**
 * 查询账号绑定的手机号（找回密码第一步）
 */
class QueryContactTask(private val userName: String, dialog: Dialog?, callBack: IBaseCallBack<UserInfo>) : BaseNetTask<UserInfo>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userName", userName)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/contact/query"
    }
}
