/*
 * Forwards account, personal-center and verification events to LoginHelper, UserHelper and
 * Road7Platform. Each method makes a single call and adds no logic of its own.
 */
package com.renlara.sdk.function

import com.renlara.internal.helper.LoginHelper
import com.renlara.internal.helper.UserHelper
import com.renlara.sdk.Road7Platform
import com.renlara.sdk.function.account.bean.UserInfo

/**
 * 回调给接入层（com.renlara.internal.helper）
 */
object CallBackHelper {

    // abstractToken 已在 userInfo 中
    @JvmStatic
    fun loginSuccess(abstractToken: String?, userInfo: UserInfo) {
        // Only userInfo is passed on to the login listener.
        LoginHelper.getInstance().onLoginSuccess(userInfo)
    }

    @JvmStatic
    fun loginFail(message: String?) {
        LoginHelper.getInstance().onLoginFail(message)
    }

    @JvmStatic
    fun logout() {
        LoginHelper.getInstance().onLogout()
    }

    @JvmStatic
    fun switchSuccess() {
        LoginHelper.getInstance().onSwitchAccount()
    }

    /** 首次登录（注册） */
    @JvmStatic
    fun registerSuccess(userInfo: UserInfo) {
        LoginHelper.getInstance().onRegister(userInfo)
    }

    @JvmStatic
    fun upgradeCompleted(old: UserInfo, new: UserInfo) {
        LoginHelper.getInstance().onUpgrade(old, new)
    }

    @JvmStatic
    fun personalCenterCall(code: Int) {
        UserHelper.getInstance().onPersonalCenterResult(code)
    }

    @JvmStatic
    fun authSuccess(age: Int) {
        // On success the age goes into the integer slot, and the message is null.
        Road7Platform.getInstance().onVerifyResult(true, age, null)
    }

    @JvmStatic
    fun authFail(code: Int, message: String?) {
        // On failure the same integer slot carries the error code instead of an age.
        Road7Platform.getInstance().onVerifyResult(false, code, message)
    }
}
