/*
 * Routes account requests to network tasks: a caller sets loginType (silenceLogin sets it itself),
 * then registerOrLogin reads it to pick a login, auto-login or register task. The listener is
 * wrapped by transformCallBack, which turns the AccountBean response into UserInfo and adjusts the
 * password fields for guest and silence registrations. Only the latest login-family task is kept
 * in loginTask for cancelTask; update and verify-code tasks are not tracked.
 */
package com.renlara.sdk.function.account.task.account

import android.app.Dialog
import android.os.AsyncTask

import com.renlara.sdk.common.utils_base.interfaces.CallBackListener
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.CryptogramUtil
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.function.CallBackHelper
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.verifycode.SendVerifyCodeTask
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.BindAccountType
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Util

import kotlin.jvm.JvmStatic

/**
 * Picks and runs the login, register or auto-login request. loginType is shared state: it is set
 * before registerOrLogin and read when the request is sent.
 */
object AccountTaskManager {

    const val LOGIN_TYPE_GUEST_REGISTER = 1//游客注册登录
    const val LOGIN_TYPE_GUEST_LOGIN = 2//直接游客登录
    const val LOGIN_TYPE_ACCOUNT_REGISTER = 3//普通账号注册登录
    const val LOGIN_TYPE_ACCOUNT_LOGIN = 4//普通账号登录
    const val LOGIN_TYPE_PHONE_REGISTER_AND_LOGIN = 5//普通手机账号登录
    const val LOGIN_TYPE_AUTOLOGIN = 6//自动登录
    const val LOGIN_TYPE_SILENCE_REGISTER = 7//快速注册登录
    const val LOGIN_TYPE_SILENCE_LOGIN = 8//快速登录
    const val LOGIN_TYPE_ONE_CLICK_LOGIN = 9//一键登录

    /**
     * Starts at 0, which matches no constant, so registerOrLogin falls to its else branch and
     * registers when nothing has set it; the value persists across calls until changed.
     */
    var loginType = 0
    /**
     * Replaced by each autoLogin, login or register call, so cancelTask reaches only the latest of
     * these.
     */
    private var loginTask: BaseNetTask<AccountBean>? = null

    @JvmStatic
    fun sendVerifyCode(userName: String?, phoneNumber: String, validateType: Int, dialog: Dialog, callBackListener: CallBackListener<Any>?) {
        // A null or empty userName returns without sending anything and without calling the
        // listener.
        if (userName.isNullOrEmpty()) return
        SendVerifyCodeTask(userName, phoneNumber, validateType, dialog, object : IBaseCallBack<Any> {
            override fun onSuccess(data: Any?) {
                callBackListener?.onSuccess(data)
            }

            override fun onFailure(code: Int, message: String?) {
                LogUtils.e("code：$code,message:$message")
                callBackListener?.onFailure(code, message)
            }
        }).execute()
    }

    @JvmStatic
    fun silenceLogin(userInfo: UserInfo, isRegister: Boolean, callBackListener: CallBackListener<UserInfo>?) {
        // Setting loginType first matters: registerOrLogin and transformCallBack both read it
        // during the call that follows.
        loginType = if (isRegister) LOGIN_TYPE_SILENCE_REGISTER else LOGIN_TYPE_SILENCE_LOGIN
        registerOrLogin(userInfo, callBackListener)
    }

    @JvmStatic
    fun registerOrLogin(userInfo: UserInfo, callBackListener: CallBackListener<UserInfo>?) {
        // Built before the branch, so guestRegister is fixed from loginType now and a later change
        // to loginType does not affect this request's callback.
        val loginCallBack: IBaseCallBack<AccountBean> = transformCallBack(userInfo, callBackListener)

        // Types 2, 4 and 8 log in, 6 auto-logs in, and every other value, including 1, 3, 5, 7, 9
        // and 0, registers.
        when (loginType) {
            LOGIN_TYPE_GUEST_LOGIN,
            LOGIN_TYPE_ACCOUNT_LOGIN -> //视游客为普通用户  login
                login(userInfo, loginCallBack)
            LOGIN_TYPE_AUTOLOGIN -> //自动登录
                autoLogin(userInfo, loginCallBack)
            LOGIN_TYPE_SILENCE_LOGIN -> //快速登录 login
                login(userInfo, loginCallBack)
            else -> //其余类型均注册并登录 register
                register(userInfo, loginCallBack)
        }
    }

    private fun autoLogin(userInfo: UserInfo, callBack: IBaseCallBack<AccountBean>) {
        loginTask = AutoLoginTask(userInfo, callBack)
        loginTask?.execute()
    }

    private fun login(userInfo: UserInfo, callBack: IBaseCallBack<AccountBean>) {
        loginTask = LoginTask(userInfo, callBack)
        loginTask?.execute()
    }

    private fun register(userInfo: UserInfo, callBack: IBaseCallBack<AccountBean>) {
        // Unlike login and autoLogin, the register task receives loginType itself, which selects
        // its account type and endpoint.
        loginTask = RegisterTask(userInfo, loginType, callBack)
        loginTask?.execute()
    }

    /**
     * Turns the AccountBean response into UserInfo for the listener. Whether it answers a guest or
     * silence registration is taken from loginType when the request is sent.
     */
    private fun transformCallBack(userInfo: UserInfo, callBack: CallBackListener<UserInfo>?,
            guestRegister: Boolean = loginType == LOGIN_TYPE_GUEST_REGISTER || loginType == LOGIN_TYPE_SILENCE_REGISTER): IBaseCallBack<AccountBean> {
        return object : IBaseCallBack<AccountBean> {
            override fun onSuccess(data: AccountBean?) {
                // Success needs both the bean and its data; if either is null, this object's own
                // onFailure is called with code 0.
                if (data?.data != null) {
                    data.loginState = true
                    // When the server returns no pwd, the pwd that was sent is kept so the
                    // listener still gets one.
                    if (Util.isEmpty(data.data.pwd)) data.data.pwd = userInfo.pwd
                    // For a guest or silence registration, password keeps the plain value and pwd
                    // becomes its MD5 hash; with loginType 7, both fields end up filled, one plain
                    // and one hashed.
                    if (guestRegister) {
                        data.data.password = data.data.pwd
                        data.data.pwd = CryptogramUtil.encryptMD5(data.data.pwd)
                    }
                    //首次登录回调
                    if (data.data.firstLogin == 1) CallBackHelper.registerSuccess(data.data)
                    callBack?.onSuccess(data.data)
                } else {
                    onFailure(0, "未知错误")
                }
            }

            override fun onFailure(code: Int, message: String?) {
                callBack?.onFailure(code, message)
            }
        }
    }

    fun update(userInfo: UserInfo, bindAccountType: BindAccountType, loadingDialog: LoadingDialog, callBackListener: CallBackListener<UserInfo>?) {
        // An update sends the stored pwd and is no guest registration, whatever loginType holds.
        val baseCallBack: IBaseCallBack<AccountBean> = transformCallBack(userInfo, callBackListener, false)
        AccountUpdateTask(userInfo, bindAccountType, loadingDialog, baseCallBack).execute()
    }

    fun cancelTask() {
        // A task that has not started or has already finished is left alone; only a RUNNING task
        // gets cancel(true).
        if (loginTask?.status == AsyncTask.Status.RUNNING) loginTask?.cancel(true)
    }

    /**
     * 登录/注册成功
     */
    fun loginSuccess(userInfo: UserInfo, isCallbackGame: Boolean = true) {
        AccountManager.loginSuccess(userInfo, isCallbackGame)
    }

    /**
     * 登录/注册失败
     */
    fun loginFailure(code: Int, message: String?) {
        AccountManager.loginFailure(code, message)
    }
}
