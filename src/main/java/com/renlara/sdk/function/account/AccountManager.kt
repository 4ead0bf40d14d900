/*
 * Singleton that holds the current login session in memory and mirrors it into BaseCache,
 * SharePreferencesCache (last_user_id) and UserDBManager. login builds a LOGIN DialogType, seeds
 * it with the last stored user and passes it to LoginHelper. Results come in through loginSuccess
 * and loginFailure, which update the stores and notify the game through CallBackHelper.
 * switchAccount and logout clear the session first. The userInfo field alone decides loginState,
 * and the auth and phone updates apply only while it is set.
 */
package com.renlara.sdk.function.account

import android.app.Activity
import android.os.Looper

import com.renlara.sdk.common.utils_base.utils.DateUtil
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_business.cache.SharePreferencesCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.db.UserDBManager
import com.renlara.sdk.function.CallBackHelper
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.helper.LoginHelper
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

object AccountManager {

    /**
     * Null means logged out; set only by loginSuccess and cleared by clearLoginInfo.
     */
    private var userInfo: UserInfo? = null
    /**
     * Set by switchAccount and reset only when loginSuccess runs with isCallbackGame true.
     */
    private var isSwitchAccount = false

    fun login(activity: Activity, isAutoLogin: Boolean) {
        // The init check comes before the thread check, so an uninitialized call shows a toast
        // instead of throwing.
        if (!Util.checkInit()) {
            Toasts.show("请先初始化")
            return
        }
        // require throws IllegalArgumentException when called off the main thread.
        require(Looper.myLooper() == Looper.getMainLooper()) { "实例化失败,未在主线程调用" }
        val dialogType = DialogType(DialogType.UIType.LOGIN)
        // Null when no earlier user id is stored or the database has no matching row.
        dialogType.userInfo = lastUserInfo
        dialogType.isAutoLogin = isAutoLogin
        LoginHelper.login(activity, dialogType)
    }

    fun switchAccount(activity: Activity) {
        // Clearing first makes loginState false while the login dialog is shown.
        clearLoginInfo()
        isSwitchAccount = true
        login(activity, false)
    }

    fun logout() {
        if (!Util.checkInit()) {
            Toasts.show("请先初始化")
            return
        }
        if (!Util.checkLogin()) {
            Toasts.show("请先登录")
            return
        }
        clearLoginInfo()
        // The caches are cleared before the game callback, so the game sees a logged-out state.
        CallBackHelper.logout()
    }

    fun personalCenter(activity: Activity) {
        if (!Util.checkInit()) {
            Toasts.show("请先初始化")
            return
        }
        if (!Util.checkLogin()) {
            Toasts.show("请先登录")
            return
        }
        SDKActivity.jump(activity, DialogType(DialogType.UIType.PERSONAL_CENTER))
    }

    // 上次登录的用户 id 可能以 int 或 long 存储，依次尝试
    private val lastUserInfo: UserInfo?
        get() {
            // 0 stands for no stored id.
            var safeUserId = 0L

            var userId = 0
            try {
                // A failed read is logged and leaves userId at 0. For example, if 123 was stored
                // as a long, the int read fails and the long read below returns 123.
                userId = SharePreferencesCache.getInt("last_user_id")
            } catch (e: Exception) {
                LogUtils.e(e.message)
            }
            if (userId == 0) {
                try {
                    safeUserId = SharePreferencesCache.getLong("last_user_id")
                } catch (e: Exception) {
                    LogUtils.e(e.message)
                }
            }else{
                safeUserId = userId.toLong()
            }

            // A zero id returns null without querying the database.
            if (safeUserId == 0L) {
                return null
            }
            return UserDBManager.getInstance().queryUser(safeUserId)
        }

    private fun clearLoginInfo() {
        userInfo = null
        // "-1" matches the default that the userId getter falls back to.
        BaseCache.getInstance().put("player_user_id", "-1")
        BaseCache.getInstance().put("player_game_user_id", "")
        BaseCache.getInstance().put("player_name", "")
        BaseCache.getInstance().put("player_token", "")
        // userInfo was nulled above, so this stores false. Moving this line earlier would store a
        // stale true.
        BaseCache.getInstance().put("is_login", loginState)
    }

    fun loginSuccess(userInfo: UserInfo, isCallbackGame: Boolean) {
        this.userInfo = userInfo
        // The date is stamped before insertOrUpdate, so the stored row includes it.
        userInfo.clientDate = DateUtil.getCurrentTimeFormat()
        BaseCache.getInstance().put("player_user_id", userInfo.userId)
        BaseCache.getInstance().put("player_game_user_id", userInfo.gameUserId)
        BaseCache.getInstance().put("player_name", userInfo.userName)
        BaseCache.getInstance().put("player_token", userInfo.sdkToken)
        // Stored as a long, which is why lastUserInfo falls back to getLong.
        SharePreferencesCache.putLong("last_user_id", userInfo.userId)
        UserDBManager.getInstance().insertOrUpdate(userInfo)
        // Stores true here because this.userInfo was set at the top of the method.
        BaseCache.getInstance().put("is_login", loginState)
        if (isCallbackGame) {
            if (isSwitchAccount) isSwitchAccount = false
            CallBackHelper.loginSuccess(userInfo.abstractToken, userInfo)
        }
    }

    fun loginFailure(code: Int, message: String?) {
        LogUtils.e("code：$code,message:$message")
        // The string resource name is built from the code, so code 500 looks up "net_error_500".
        Toasts.show(ResourceIdUtils.getStringId("net_error_$code"))
        CallBackHelper.loginFail(message)
    }

    fun updateUserAuthInfo(age: Int, authResult: Boolean) {
        // Does nothing when no user is logged in, and the database is not touched.
        val userInfo = userInfo ?: return
        if (authResult) {
            userInfo.age = age
            // Verified becomes 200 on success and 201 on failure; age is saved only on success.
            userInfo.verified = 200
        } else {
            userInfo.verified = 201
        }
        UserDBManager.getInstance().insertOrUpdate(userInfo)
    }

    fun updateUserTelephone(phoneNumber: String?) {
        val userInfo = userInfo ?: return
        userInfo.telephone = phoneNumber
        UserDBManager.getInstance().insertOrUpdate(userInfo)
    }

    val loginState: Boolean
        get() = userInfo != null
    val loginInfo: UserInfo?
        get() = userInfo

    /**
     * When logged out, the cached player_user_id is parsed instead. After clearLoginInfo this
     * gives -1.
     */
    val userId: Long
        get() = (if (loginInfo != null) loginInfo!!.userId else BaseCache.getInstance().get("player_user_id",
                "-1").toString().toLong())
}
