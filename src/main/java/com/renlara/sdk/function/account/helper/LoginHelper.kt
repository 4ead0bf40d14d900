/*
 * Decides how a login request proceeds: a silent guest login or the SDK's login screen. login
 * picks the silent path only when the DialogType asks for auto-login and either its user is a
 * guest (userType 2) or the cached silent-login flag is set. A silent login first needs the stored
 * user-agreement consent; without it the agreement dialog must be confirmed first. Every failed or
 * rejected silent attempt falls back to SDKActivity.jump with the same DialogType, so the user
 * always reaches a screen.
 */
package com.renlara.sdk.function.account.helper

import android.app.Activity
import com.renlara.sdk.common.utils_base.interfaces.CallBackListener
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_business.cache.SharePreferencesCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.bean.VerifyBean
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.function.auth.RealNameAuthManager
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.ui.content.MessageType
import com.renlara.sdk.ui.content.WebInfo
import com.renlara.sdk.ui.content.WebMessageContent
import com.renlara.sdk.ui.dialog.DialogListener
import com.renlara.sdk.ui.dialog.SilenceLoginAgreementDialog
import com.renlara.sdk.utils.Util
import kotlinx.coroutines.runBlocking
import kotlin.system.exitProcess

object LoginHelper {

    fun login(activity: Activity, dialogType: DialogType) {
        // runBlocking holds the caller until this block's body returns; the dialog and task
        // callbacks registered inside it run whenever their owners invoke them.
        runBlocking {
            if (isSilenceLogin(dialogType)) {
                if (checkUserAgreement()) {
                    // Consent was stored by an earlier confirm, so the dialog is skipped.
                    silenceLogin(activity, dialogType.userInfo) {
                        SDKActivity.jump(activity, dialogType)
                    }
                } else {
                    // The login is deferred until the user confirms; cancelling ends the process
                    // instead.
                    openAgreementDialog(activity) {
                        silenceLogin(activity, dialogType.userInfo) {
                            SDKActivity.jump(activity, dialogType)
                        }
                    }
                }
            } else {
                // Not a silent login, so the screen opens directly with no agreement check.
                SDKActivity.jump(activity, dialogType)
            }
        }
    }

    /**
     * 是否自动登录最后一个游客账号
     */
    private fun isSilenceLogin(dialogType: DialogType): Boolean {
        // With auto-login off, the answer is false even for a guest user.
        if (!dialogType.isAutoLogin) return false
        val userInfo = dialogType.userInfo
        // A given user logs in silently only when its userType is 2. Without one, the cached flag
        // decides, and reading it throws if that entry is not a Boolean.
        return if (userInfo != null) userInfo.userType == 2
        else BaseCache.getInstance().get("is_silence_login_flag", false)
    }

    /**
     * 用户是否同意过游客登录的用户协议
     */
    private fun checkUserAgreement(): Boolean = SharePreferencesCache.getBoolean("is_selected_user_agreement", false)

    /**
     * 弹出是否同意游客登录协议的弹窗
     */
    private fun openAgreementDialog(activity: Activity, callBack: () -> Unit) {
        SilenceLoginAgreementDialog(activity, object : DialogListener {
            override fun onUserAgreementClick(url: String) {
                WebMessageContent.show(activity, WebInfo(url, activity.resources.getString(ResourceIdUtils.getStringId("txt_game_user_agreement")), MessageType.AGREEMENT))
            }

            override fun btnConfirm() {
                // Writes the same key checkUserAgreement reads, so later logins skip this dialog.
                SharePreferencesCache.putBoolean("is_selected_user_agreement", true)
                callBack.invoke()
            }

            override fun btnCancel() {
                // Declining the agreement terminates the whole app process with status 0.
                exitProcess(0)
            }
        }).show()
    }


    /**
     * 游客登录
     */
    private fun silenceLogin(activity: Activity, userInfo: UserInfo?, jump: () -> Unit) {
        // A null userInfo builds a fresh guest account whose pwd mirrors the generated password,
        // and the second argument tells the task it is new.
        AccountTaskManager.silenceLogin(userInfo ?: UserInfo().apply {
            verifyBean = VerifyBean(0, "")
            userName = ""
            password = Util.genRandom(8)
            pwd = password
            accountType = 13
        }, userInfo == null, object : CallBackListener<UserInfo> {
            override fun onSuccess(data: UserInfo) {
                // The first lambda's result completes the login through AccountManager; the second
                // ignores its two arguments and falls back to the login screen.
                RealNameAuthManager.checkRealNameAuth(activity, data, {
                    AccountManager.loginSuccess(it, true)
                }, { _,_ -> jump() })
            }

            override fun onFailure(code: Int, message: String?) {
                // A failed silent login still shows the login screen rather than leaving the user
                // with nothing.
                jump()
            }
        })
    }

}
