/*
 * Builds the signed request that binds a new phone. getParams puts userId, uuid, the new telephone
 * and its verifyCode into the map, then signs it. uuid is nullable, as is the uuid field of
 * CheckCodeBean.
 */
package com.renlara.sdk.function.account.task.binding

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack

/**
 * 换绑手机：凭 uuid 与新手机的验证码绑定新手机
 */
class ChangeBindingTask(
    private val userId: Long,
    private val uuid: String?,
    private val telephone: String,
    private val verifyCode: String,
    dialog: Dialog?,
    callBack: IBaseCallBack<Any>
) : BaseNetTask<Any>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userId", userId)
            put("uuid", uuid)
            put("telephone", telephone)
            put("verifyCode", verifyCode)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/contact/change"
    }
}
