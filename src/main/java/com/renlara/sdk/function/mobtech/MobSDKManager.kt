/*
 * Wraps Mob SecVerify one-tap login: policy consent, a support check, a suspend preVerify, and
 * verify. verify shows a full-screen auth page, obtains a token and hands it to MobVerifyTask for
 * a backend phone check before reporting a MobTelBean or an error to MobVerifyCallback. The shared
 * isPreVerifyDone flag gates verify, so preVerify must succeed before the first verify. verify
 * turns off automatic closing of the auth page and closes it itself on most result paths.
 */
package com.renlara.sdk.function.mobtech

import com.mob.MobSDK
import com.mob.OperationCallback
import com.mob.secverify.GetTokenCallback
import com.mob.secverify.PageCallback
import com.mob.secverify.PreVerifyCallback
import com.mob.secverify.SecVerify
import com.mob.secverify.common.exception.VerifyException
import com.mob.secverify.datatype.LandUiSettings
import com.mob.secverify.datatype.UiSettings
import com.mob.secverify.datatype.VerifyResult
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.function.mobtech.bean.MobTelBean
import com.renlara.sdk.function.mobtech.callback.MobVerifyCallback
import com.renlara.sdk.function.mobtech.task.MobVerifyTask
import com.renlara.sdk.ui.content.adapter.MobLoginAdapter
import com.renlara.sdk.utils.OrientationUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Mob一键登录封装
 */
object MobSDKManager {

    /**
     * True after a successful preVerify or token fetch and false after a failed one; verify also
     * clears it while a call is in progress, and refuses to start when it is false.
     */
    var isPreVerifyDone = false

    /**
     * 告知Mob，是否已经获取协议授权
     */
    fun submitPolicyGrantResult(
        isGranted: Boolean,
        callback: OperationCallback<Void>? = null
    ) {
        MobSDK.submitPolicyGrantResult(isGranted, callback)
    }

    /**
     * 判断当前环境是否支持一键登录
     */
    fun isVerifySupport(): Boolean {
        return SecVerify.isVerifySupport()
    }

    /**
     * 预登录接口
     */
    suspend fun preVerify(): Boolean = suspendCoroutine { continuation ->
        SecVerify.preVerify(object : PreVerifyCallback() {
            // Both callbacks resume with the flag's new value, so preVerify returns true or false
            // and does not throw on a Mob failure; the failure is only logged.
            override fun onComplete(r: Void?) {
                isPreVerifyDone = true
                continuation.resume(isPreVerifyDone)
            }

            override fun onFailure(e: VerifyException) {
                LogUtils.d("预登录接口失败------${e.code}:${e.message}")
                isPreVerifyDone = false
                continuation.resume(isPreVerifyDone)
            }

        })
    }

    /**
     * Codes sent to the callback: -2 for an unsupported environment, -1 without a successful
     * preVerify, -3 for a null token result, and -5 for a null backend bean or a token failure.
     * Mob page codes and MobVerifyTask failure codes are passed through unchanged.
     */
    fun verify(callback: MobVerifyCallback) {
        if (!isVerifySupport()) {
            callback.onFailure(-2, "当前环境不支持")
            return
        }
        if (!isPreVerifyDone) {
            callback.onFailure(-1, "预取号码失败")
            SecVerify.finishOAuthPage()
            return
        }
        // 设置UI界面为全屏
        if (OrientationUtil.isLandscape()) {
            SecVerify.setLandUiSettings(
                LandUiSettings.Builder()
                    .setBackgroundClickClose(false)
                    .setFullScreen(true)
                    .build()
            )
        } else {
            SecVerify.setUiSettings(
                UiSettings.Builder()
                    .setBackgroundClickClose(false)
                    .setFullScreen(true)
                    .build()
            )
        }
        SecVerify.setAdapterClass(MobLoginAdapter::class.java)
        // With auto-close off, the auth page stays visible while the token is checked with the
        // backend, so each path that ends the flow has to call finishOAuthPage itself.
        SecVerify.autoFinishOAuthPage(false)
        // Cleared before starting, so a second verify made before this one's token result arrives
        // fails with -1; only a successful token fetch sets it again.
        isPreVerifyDone = false
        SecVerify.setTimeOut(5000)
        SecVerify.setDebugMode(true)
        SecVerify.verify(
            object : PageCallback {
                override fun pageCallback(code: Int, desc: String?) { // SDK本地页面回调
                    if (code != 6119140) { // 除6119140外的页面事件均关闭授权页并回调失败
                        SecVerify.finishOAuthPage()
                        callback.onFailure(code, desc)
                    }
                }
            },
            object : GetTokenCallback() {
                override fun onComplete(result: VerifyResult?) {
                    if (result == null) {
                        callback.onFailure(-3, "授权返回数据异常！")
                        return
                    }
                    // Setting the flag here lets a later verify run without a fresh preVerify.
                    isPreVerifyDone = true
                    LogUtils.d("授权成功")
                    // Both outcomes call finishOAuthPage first, so the page closes only once the
                    // backend has answered.
                    getTelPhone(verifyResult = result, success = { mobTelBean ->
                        SecVerify.finishOAuthPage()
                        if (mobTelBean == null) {
                            callback.onFailure(-5, "验证返回数据异常！")
                            return@getTelPhone
                        }
                        LogUtils.d("验证成功")
                        callback.onComplete(mobTelBean)
                    }, fail = { code, message ->
                        SecVerify.finishOAuthPage()
                        callback.onFailure(code, message)
                    })
                }

                override fun onFailure(e: VerifyException?) {
                    isPreVerifyDone = false
                    LogUtils.d("授权失败")
                    callback.onFailure(-5, e?.toString())
                    SecVerify.finishOAuthPage()
                }

                // The page is not closed here; the callback's onOtherLogin decides what happens
                // next.
                override fun onOtherLogin() { // 当点击授权页的“切换其他登录方式”按钮时回调
                    LogUtils.d("切换其他登录方式")
                    callback.onOtherLogin()
                }

                // Only the page is closed; the callback receives no onFailure or other notice for
                // a cancel.
                override fun onUserCanceled() { // 当点击授权页的“返回”区域时回调
                    SecVerify.finishOAuthPage()
                }
            })
    }

    /**
     * 验证手机号
     * 将SDK返回的授权结果交给后台校验
     * @param verifyResult  授权结果
     */
    private fun getTelPhone(
        verifyResult: VerifyResult,
        success: (MobTelBean?) -> Unit,
        fail: (Int, String?) -> Unit
    ) {
        // Each call creates a new MobVerifyTask and forwards its onSuccess and onFailure unchanged
        // to the lambdas.
        MobVerifyTask(verifyResult, object : IBaseCallBack<MobTelBean> {
            override fun onSuccess(data: MobTelBean?) {
                success(data)
            }

            override fun onFailure(code: Int, message: String?) {
                fail(code, message)
            }
        }).execute()
    }
}
