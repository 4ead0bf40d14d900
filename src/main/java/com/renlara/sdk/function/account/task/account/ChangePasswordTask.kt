/*
 * Builds the signed password-change request. getParams adds userId, oldPassword and password to
 * the map from mergeMap and signs it once all three are in. getUrl names the change endpoint.
 * oldPassword may be null and is still put in as a key.
 */
package com.renlara.sdk.function.account.task.account

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack

/**
 * 修改密码；oldPassword 为旧密码的 MD5，password 为新密码明文
 */
class ChangePasswordTask(
    private val userId: Long,
    private val oldPassword: String?,
    private val password: String,
    dialog: Dialog?,
    callBack: IBaseCallBack<Any>
) : BaseNetTask<Any>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userId", userId)
            put("oldPassword", oldPassword)
            put("password", password)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/password/change"
    }
}
