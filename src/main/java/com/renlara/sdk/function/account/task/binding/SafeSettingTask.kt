/*
 * Builds the contact-binding request: the phone number and verification code from VerifyCodeInfo,
 * the given user id and the cached appId go into one map, which is signed and then returned to
 * BaseNetTask along with the relative URL.
 */
package com.renlara.sdk.function.account.task.binding

import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.widgets.VerifyCodeInfo

class SafeSettingTask(
    private val verifyCodeInfo: VerifyCodeInfo,
    private val userId: Long,
    loadingDialog: LoadingDialog,
    callBack: IBaseCallBack<Any>
) : BaseNetTask<Any>(loadingDialog, callBack) {

    override fun getUrl(): String {
        return "user-sdk/road7/user/contact/bind/v2"
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["appId"] = BaseCache.getInstance().appId
        params["userId"] = userId
        params["contact"] = verifyCodeInfo.phoneNumber
        params["code"] = verifyCodeInfo.verifyCode
        params["type"] = 2
        params["operatorType"] = 0

        // Runs only after every field is set, so a field added below this call is not part of what
        // sign receives.
        sign(params)
        return params
    }
}
