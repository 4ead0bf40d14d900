/*
 * Builds the signed v2 send request. It adds a requestId to userName and telephone and has no
 * validateType, and its callback type is nullable Any. CheckVerifyCodeTask2 also takes a requestId
 * and posts to the matching v2 check path.
 */
package com.renlara.sdk.function.account.task.verifycode

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack

/**
 * 换绑手机：向当前绑定的手机发送验证码
 */
class SendVerifyCodeTask2(
    private val userName: String,
    private val telephone: String,
    private val requestId: String,
    dialog: Dialog?,
    callBack: IBaseCallBack<Any?>
) : BaseNetTask<Any?>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userName", userName)
            put("telephone", telephone)
            put("requestId", requestId)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/verify/code/send/v2"
    }
}
