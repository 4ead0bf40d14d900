/*
 * Runs real-name verification for the logged-in account and reports the outcome through
 * CallBackHelper or the caller's lambdas. openVerify checks initialization, login and the stored
 * login info, then hands off to checkRealNameAuth. That method either succeeds at once or opens
 * the AUTH dialog through jumpRealNameAuth and writes the dialog's result back onto the UserInfo.
 * onEvent separately sends a session event report and only logs the response.
 */
package com.renlara.sdk.function.auth

import android.app.Activity
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.function.CallBackHelper
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.auth.task.ReportTask
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

object RealNameAuthManager {

    /**
     * 实名认证
     */
    @JvmStatic
    fun openVerify(activity: Activity) {
        // 检测登陆和初始化
        if (!Util.checkInit()) {
            Toasts.show("请先初始化")
            return
        }
        if (!Util.checkLogin()) {
            Toasts.show("请先登录")
            return
        }
        // Even after checkLogin passes, loginInfo can be null; that case goes to authFail with
        // code -1 rather than a toast.
        val mUserInfo = AccountManager.loginInfo
        if (mUserInfo == null) {
            CallBackHelper.authFail(-1, "登录信息为空！")
            return
        }
        checkRealNameAuth(activity = activity, userInfo = mUserInfo, success = {
            CallBackHelper.authSuccess(it.age)
        }, fail = { code, message ->
            CallBackHelper.authFail(code, message)
        })

    }

    /**
     * Calls success directly when verified is 200 or 201, or when the cached is_certification_flag
     * is false, which is also its default when unset; only otherwise does it show the auth dialog,
     * so success may run with or without user interaction.
     */
    fun checkRealNameAuth(
        activity: Activity,
        userInfo: UserInfo,
        success: (UserInfo) -> Unit,
        fail: (Int, String?) -> Unit
    ) {
        val verified = userInfo.verified
        if (verified == 200 || verified == 201 || BaseCache.getInstance()
                .get<Boolean>("is_certification_flag", false) == false
        ) {
            success(userInfo)
        } else {
            jumpRealNameAuth(activity, userInfo, object : ResultCallBack {
                override fun onResult(result: Any?, code: Int, message: String?) {
                    // A non-null result is treated as an age: 0 becomes age 18 with verified 201,
                    // a positive value such as 25 becomes age 25 with verified 200, and a negative
                    // value leaves userInfo unchanged. success runs in all three cases, and only a
                    // null result goes to fail with the dialog's code and message.
                    if (result != null) {
                        result as Int
                        if (result == 0) {
                            userInfo.age = 18
                            userInfo.verified = 201
                        } else if (result > 0) {
                            userInfo.age = result
                            userInfo.verified = 200
                        }
                        success(userInfo)
                    } else {
                        fail(code, message)
                    }
                }

            })
        }
    }

    /**
     * Sends the callback inside an AUTH DialogType to SDKActivity.jump; the mapping in
     * checkRealNameAuth runs only when that callback's onResult is invoked.
     */
    private fun jumpRealNameAuth(activity: Activity, userInfo: UserInfo, callback: ResultCallBack) {
        val dialogType = DialogType(DialogType.UIType.AUTH)
        dialogType.userInfo = userInfo
        dialogType.resultCallBack = callback
        SDKActivity.jump(activity, dialogType)
    }

    /**
     * 上报事件
     */
    @JvmStatic
    fun onEvent(sessionId: String, actionType: Int) {
        // The task runs with the current account id as a string, and its result is only logged,
        // never returned to the caller.
        val userId = AccountManager.userId.toString()
        ReportTask(sessionId, actionType, userId,
            object : IBaseCallBack<Any> {
                override fun onSuccess(data: Any?) {
                    LogUtils.d("事件上报成功")
                }

                override fun onFailure(code: Int, message: String?) {
                    LogUtils.e("code：$code,message:$message")
                }
            }).execute()
    }
}
