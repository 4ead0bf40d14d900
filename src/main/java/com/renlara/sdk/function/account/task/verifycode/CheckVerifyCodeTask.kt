/*
 * Builds the signed check of an SMS code. userName and telephone are nullable and are put into the
 * map either way, while verifyCode is required. The result type is Any, so the callback gets no
 * typed payload.
 */
package com.renlara.sdk.function.account.task.verifycode

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack

/**
 * 校验手机验证码（找回密码）
 */
class CheckVerifyCodeTask(
    private val userName: String?,
    private val telephone: String?,
    private val verifyCode: String,
    dialog: Dialog?,
    callBack: IBaseCallBack<Any>
) : BaseNetTask<Any>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userName", userName)
            put("telephone", telephone)
            put("verifyCode", verifyCode)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/verify/code/check"
    }
}
