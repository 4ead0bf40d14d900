/*
 * Builds the signed v2 code check. Unlike CheckVerifyCodeTask, it sends a requestId instead of a
 * telephone and types its result as a nullable CheckCodeBean. All three parameters are non-null
 * strings put straight into the map before sign.
 */
package com.renlara.sdk.function.account.task.verifycode

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack

/**
 * 换绑手机：校验当前手机的验证码，返回换绑凭证 uuid
 */
class CheckVerifyCodeTask2(
    private val userName: String,
    private val verifyCode: String,
    private val requestId: String,
    dialog: Dialog?,
    callBack: IBaseCallBack<CheckCodeBean?>
) : BaseNetTask<CheckCodeBean?>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userName", userName)
            put("verifyCode", verifyCode)
            put("requestId", requestId)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/verify/code/check/v2"
    }
}
