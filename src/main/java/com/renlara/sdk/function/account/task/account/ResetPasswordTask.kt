/*
 * Builds the signed reset request. userName, telephone and verifyCode may each be null and are put
 * into the map anyway, along with the non-null new password. sign runs once all four keys are in
 * the map.
 */
package com.renlara.sdk.function.account.task.account

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack

/**
 * 找回密码：校验验证码后设置新密码
 */
class ResetPasswordTask(
    private val userName: String?,
    private val telephone: String?,
    private val verifyCode: String?,
    private val password: String,
    dialog: Dialog?,
    callBack: IBaseCallBack<Any>
) : BaseNetTask<Any>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userName", userName)
            put("telephone", telephone)
            put("verifyCode", verifyCode)
            put("password", password)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/password/reset"
    }
}
