/*
 * Hosts the SDK's dialog-based screens inside an activity that has no transition animations. The
 * static jump stores the requested DialogType in the companion and starts the activity. onCreate,
 * or onNewIntent when the type changes, launches a main-thread coroutine that builds the matching
 * content. The first content is shown directly; later ones are passed to the current content's
 * jumpToDialog. Login requests may suspend on a one-click phone verification before a screen is
 * picked. The activity counts the dialog show and dismiss callbacks it receives and finishes when
 * that count drops back to zero.
 */
package com.renlara.sdk.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.function.mobtech.MobSDKManager
import com.renlara.sdk.function.mobtech.bean.MobTelBean
import com.renlara.sdk.function.mobtech.callback.MobVerifyCallback
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.ui.content.PayContent
import com.renlara.sdk.ui.content.PersonalCenterContent
import com.renlara.sdk.ui.content.PhoneLoginContent
import com.renlara.sdk.ui.content.ProgressContent
import com.renlara.sdk.ui.content.RealNameAuthContent
import com.renlara.sdk.ui.content.WebMessageContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.OrientationUtil
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SDKActivity : Activity(), CoroutineScope, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    companion object {
        /**
         * Must be set by jump before the activity is created, otherwise reading it in onCreate
         * throws UninitializedPropertyAccessException; each jump overwrites the previous request.
         */
        private lateinit var dialogType: DialogType

        /**
         * 完成业务操作后 跳转到当前页面 进行UI显示
         */
        @JvmStatic
        fun jump(activity: Activity, dialogType: DialogType) {
            this.dialogType = dialogType
            activity.startActivity(Intent(activity, SDKActivity::class.java))
            // Passing 0, 0 disables the enter and exit animations.
            activity.overridePendingTransition(0, 0)
        }
    }

    /**
     * Reads job, so it is only valid after onCreate assigns job; launched coroutines run on the
     * main thread and end when job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    private lateinit var job: Job

    private var dialogContent: SDKDialogContent? = null
    /**
     * Incremented in onShow and decremented in onDismiss; reaching zero closes the activity.
     */
    private var mDialogTotal = 0

    //记录 上一次sdkUI界面的类型
    private lateinit var uiType: DialogType.UIType

    override fun onCreate(savedInstanceState: Bundle?) {
        OrientationUtil.setOrientation(this)
        super.onCreate(savedInstanceState)
        job = Job()
        // A touch outside the window does not finish the activity.
        setFinishOnTouchOutside(false)
        initTranslucentStatusBar()
        uiType = dialogType.uiType
        launch {
            initContent()
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils.d("二次打开sdK")
        // The comparison is against uiType, captured once in onCreate, so a repeated request of
        // that first type keeps the current content.
        if (uiType == dialogType.uiType) {
            return
        }
        launch {
            initContent()
        }
    }

    private suspend fun initContent() {
        LogUtils.d(dialogType.uiType.toString())
        val dialogContent = when (dialogType.uiType) {
            DialogType.UIType.LOGIN ->  getLoginDialogContent()
            DialogType.UIType.ONE_CLICK_LOGIN -> oneClickLogin()
            DialogType.UIType.PERSONAL_CENTER -> PersonalCenterContent.newInstance(this)
            DialogType.UIType.WEB -> WebMessageContent.newInstance(this, dialogType.webInfo)
            DialogType.UIType.PAY -> PayContent.newInstance(this)
            DialogType.UIType.AUTH -> getAccountAuthDialogContent()
        }
        // Example: the first LOGIN content is shown directly; a later PAY content goes through the
        // old content's jumpToDialog, which handles the switch.
        if (this.dialogContent == null) {
            dialogContent.show()
        } else {
            this.dialogContent?.jumpToDialog(dialogContent)
        }
        this.dialogContent = dialogContent
    }

    /**
     * 获取登陆界面
     */
    private suspend fun getLoginDialogContent(): SDKDialogContent {
        // Auto-login only happens when a saved user exists; userType 0 maps to guest login, 2 to
        // silence login and any other value to auto-login, e.g. 5 gives LOGIN_TYPE_AUTOLOGIN.
        if (dialogType.isAutoLogin && dialogType.userInfo != null) {
            // 根据账号的用户类型确定登录方式
            AccountTaskManager.loginType = when(dialogType.userInfo!!.userType){
                0 -> AccountTaskManager.LOGIN_TYPE_GUEST_LOGIN
                2 -> AccountTaskManager.LOGIN_TYPE_SILENCE_LOGIN
                else -> AccountTaskManager.LOGIN_TYPE_AUTOLOGIN
            }
            return ProgressContent.newInstance(this, dialogType.userInfo)
        } else {
            return oneClickLogin()
        }
    }


    private suspend fun oneClickLogin(): SDKDialogContent {
        // The loading dialog stays visible while preVerify suspends, then it is cancelled and
        // shown again for the verify step.
        val loadingDialog = LoadingDialog(this).also {
            it.show()
        }
        val preVerified: Boolean = MobSDKManager.preVerify()
        loadingDialog.cancel()
        // 预取号成功时进行一键验证，否则进入手机号登录
        if (preVerified) {
            loadingDialog.show()
            // Suspends initContent until one of the three callbacks resumes the continuation;
            // resuming it a second time would throw IllegalStateException.
            return suspendCoroutine {
                MobSDKManager.verify(
                    object : MobVerifyCallback {
                        override fun onComplete(mobTelBean: MobTelBean?) {
                            loadingDialog.cancel()
                            LogUtils.e("一键验证成功")
                            // The login type is set before resuming, so it is already in place
                            // when ProgressContent runs the login.
                            AccountTaskManager.loginType = AccountTaskManager.LOGIN_TYPE_ONE_CLICK_LOGIN
                            it.resumeWith(kotlin.Result.success(ProgressContent.newInstance(this@SDKActivity, mobTelBean!!.transform())))
                        }

                        override fun onFailure(code: Int, message: String?) {
                            loadingDialog.cancel()
                            LogUtils.e("授权失败-----" + code + ":" + message)
                            // Any verify failure falls back to the ordinary phone login screen, as
                            // does choosing another login method.
                            it.resumeWith(kotlin.Result.success(phoneLogin()))
                        }

                        override fun onOtherLogin() {
                            loadingDialog.cancel()
                            it.resumeWith(kotlin.Result.success(phoneLogin()))
                        }
                    }
                )
            }
        } else {
            loadingDialog.cancel()
            return phoneLogin()
        }
    }


    /**
     * 普通登陆界面
     */
    private fun phoneLogin(): SDKDialogContent {
        // Every fallback path goes through here, so the login type always matches the phone login
        // screen.
        AccountTaskManager.loginType = AccountTaskManager.LOGIN_TYPE_ACCOUNT_LOGIN
        return PhoneLoginContent.newInstance(this)
    }

    /**
     * 用于获取实名认证界面的Content
     */
    private fun getAccountAuthDialogContent(): SDKDialogContent {
        // Without a user name the auth screen cannot be built, so the user is sent to phone login
        // instead.
        val accountName = dialogType.userInfo?.userName
        return if (accountName == null) {
            phoneLogin()
        } else {
            RealNameAuthContent.newInstance(this, accountName, dialogType.resultCallBack)
        }
    }

    /**------------------ 监听UI弹窗的显示隐藏 --------------------**/
    override fun onShow(dialogInterface: DialogInterface?) {
        mDialogTotal++
    }

    override fun onDismiss(dialogInterface: DialogInterface?) {
        // The guard keeps the count from going negative. Example: two shows give 2; the first
        // dismiss gives 1 and the activity stays; the second gives 0 and the activity finishes.
        if (mDialogTotal > 0) mDialogTotal--
        if (mDialogTotal == 0) {
            LogUtils.d("退出sdk页面")
            finish()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0) //去除activity的显示隐藏动画
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling job also cancels a coroutine still waiting inside oneClickLogin, so no
        // content is built for a destroyed activity.
        job.cancel()
    }

    /**
     * Makes the status bar transparent, lets content draw under it and into the display cutout,
     * and sets the window background from a named color resource.
     */
    private fun initTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above this replaces the earlier flags: LAYOUT_STABLE is dropped
                // and LIGHT_STATUS_BAR is added, which makes the status bar icons dark.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
        window.peekDecorView().fitsSystemWindows = true
        if (Build.VERSION.SDK_INT >= 28) {
            val lp = window.attributes
            // 允许内容延伸到刘海区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.
            LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }

        // The color id is looked up by name at runtime through ResourceUtil, not through the
        // generated R class.
        window.setBackgroundDrawableResource(ResourceUtil.getColorId(this, "cg_color_gary"))
    }
}
