/*
 * Builds the signed real-name request. userName may be null, while realName and idCard are
 * required, and all three go into the map from mergeMap before sign. The response is typed as
 * UserInfo, so the returned fields arrive in that bean.
 */
package com.renlara.sdk.function.auth.task

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.function.account.bean.UserInfo

/**
 * 实名认证；返回 age 与 verified
 */
class RealNameAuthTask(
    private val userName: String?,
    private val realName: String,
    private val idCard: String,
    dialog: Dialog?,
    callBack: IBaseCallBack<UserInfo>
) : BaseNetTask<UserInfo>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userName", userName)
            put("realName", realName)
            put("idCard", idCard)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/real/name/auth"
    }
}
