/*
 * Builds the signed request that sends an SMS code. The phoneNumber parameter is sent under the
 * key telephone, and validateType goes in as an Int whose values pick the purpose. The map is
 * signed once all three keys are added.
 */
package com.renlara.sdk.function.account.task.verifycode

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack

/**
 * 发送短信验证码；validateType: 4 找回密码, 9 绑定, 10 注册
 */
class SendVerifyCodeTask(
    private val userName: String,
    private val phoneNumber: String,
    private val validateType: Int,
    dialog: Dialog?,
    callBack: IBaseCallBack<Any>
) : BaseNetTask<Any>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userName", userName)
            put("telephone", phoneNumber)
            put("validateType", validateType)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/verify/code/send"
    }
}
