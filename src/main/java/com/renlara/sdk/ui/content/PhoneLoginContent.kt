/*
 * Shows the phone and verification-code login screen and routes the user to the other login paths.
 * createView supplies the layout, initView looks up and wires the views, and onCreate hides
 * entries according to cached flags. When the current login type is phone register-and-login,
 * onCreate also refills the phone and code. Taps arrive in onTouchClick, which sets the shared
 * AccountTaskManager.loginType and fills the userInfo field before jumping to a ProgressContent.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.db.UserDBManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.bean.VerifyBean
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.AgreementView
import com.renlara.sdk.widgets.AgreementViewListener
import com.renlara.sdk.widgets.VerifyCodeInfo
import com.renlara.sdk.widgets.VerifyCodeView
import com.renlara.sdk.widgets.VerifyCodeViewClickListener

/**
 * The constructor is private, so instances come from newInstance. userInfo is only read in
 * onCreate to prefill the fields, and it is replaced on login and guest taps.
 */
class PhoneLoginContent private constructor(activity: Activity, private var userInfo: UserInfo?) : SDKDialogContent(activity) {
    private lateinit var verifyCodeView: VerifyCodeView
    private lateinit var loginBtn: Button
    private lateinit var agreementView: AgreementView
    private lateinit var guestLoginTextView: TextView
    private lateinit var accountLoginTextView: TextView
    private lateinit var oneClickLoginTextView: TextView

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_phone_login")
    }

    override fun initView() {
        verifyCodeView = (findViewById(ResourceIdUtils.getId("verifyCodeView")) as VerifyCodeView).also {
            it.isFocusable = true
            it.setVerifyCodeViewClickListener(object : VerifyCodeViewClickListener {
                override fun sendVerifyCode(phoneNumber: String) {
                    // 10: 手机号注册/登录的验证码
                    AccountTaskManager.sendVerifyCode(phoneNumber, phoneNumber, 10, LoadingDialog(activity), null)
                    // The countdown starts as soon as the send request is issued, without waiting
                    // for its outcome.
                    verifyCodeView.countDown(false)
                }
            })
        }

        loginBtn = findViewById(ResourceIdUtils.getId("btn_login")) as Button
        // This content is the touch listener for each tappable view, and onTouchClick tells them
        // apart by identity.
        loginBtn.setOnTouchListener(this)

        agreementView = findViewById(ResourceIdUtils.getId("agreementView")) as AgreementView
        agreementView.setAgreementViewListener(object : AgreementViewListener {
            override fun onUserAgreementClick(url: String) {
                val userAgreement = activity.resources.getString(ResourceIdUtils.getStringId("txt_game_user_agreement"))
                // Both agreement links open a WebMessageContent that carries the user agreement
                // title, whichever URL is passed.
                WebMessageContent.show(activity, WebInfo(url, userAgreement, MessageType.AGREEMENT))
            }

            // 隐私协议与用户协议使用同一展示方式
            override fun onPrivacyAgreementClick(url: String) {
                onUserAgreementClick(url)
            }
        })

        guestLoginTextView = (findViewById(ResourceIdUtils.getId("tv_guest_login")) as TextView).apply { setOnTouchListener(this@PhoneLoginContent) }
        accountLoginTextView = (findViewById(ResourceIdUtils.getId("tv_account_login")) as TextView).apply { setOnTouchListener(this@PhoneLoginContent) }
        oneClickLoginTextView = (findViewById(ResourceIdUtils.getId("tv_one_click_login")) as TextView).apply { setOnTouchListener(this@PhoneLoginContent) }

    }

    override fun onCreate(view: View?) {
        super.onCreate(view)

        // The guest entry is hidden if the silence flag is true or the visitor display flag is
        // false. With neither flag cached, the visitor default of false hides the entry.
        if (isGoneGuestLogin()) {
            guestLoginTextView.visibility = View.GONE
        }

        if (isGoneOneClickLogin()) {
            oneClickLoginTextView.visibility = View.GONE
        }

        // 5: 验证码登录
        if (AccountTaskManager.loginType == AccountTaskManager.LOGIN_TYPE_PHONE_REGISTER_AND_LOGIN) {
            // A null userInfo gives empty strings, so the view is still filled.
            val phoneNumber = userInfo?.userName ?: ""
            val verifyCode = userInfo?.verifyBean?.verifyCode ?: ""
            verifyCodeView.setVerifyCode(VerifyCodeInfo(phoneNumber, verifyCode))
        }
    }

    private fun isGoneGuestLogin(): Boolean {
        // 游客登陆规则
        // 1、选择限制免登录优先
        // 2、游客登陆
        return BaseCache.getInstance().get("is_silence_login_flag", false) == true
                || BaseCache.getInstance().get("is_visitor_display_flag", false) == false
    }

    private fun isGoneOneClickLogin(): Boolean {
        // If the flag was never cached, the default of false hides the one-click entry.
        return BaseCache.getInstance().get("is_support_one_click_login", false) == false
    }

    override fun onTouchClick(view: View) {
        when (view) {
            loginBtn -> {
                // The agreement must be accepted first; otherwise the tap does nothing.
                if (!agreementView.checkUserAgreement()) {
                    return
                }

                // Without a phone and code from the view, the tap ends here.
                val info = verifyCodeView.getVerifyCode() ?: return
                // An existing userInfo is reused but overwritten: verify type 2 with the entered
                // code, the phone as user name, and a Util.genRandom(8) value as both password and
                // pwd.
                userInfo = (userInfo ?: UserInfo()).apply {
                    verifyBean = VerifyBean(2, info.verifyCode)
                    userName = info.phoneNumber
                    password = Util.genRandom(8)
                    pwd = password
                    accountType = 12
                }
                AccountTaskManager.loginType = AccountTaskManager.LOGIN_TYPE_PHONE_REGISTER_AND_LOGIN
                // userInfo was assigned just above, so the !! assertion holds.
                jumpToDialog(ProgressContent.newInstance(activity, userInfo!!))
            }

            accountLoginTextView -> {
                jumpToDialog(AccountLoginContent.newInstance(activity))
            }

            guestLoginTextView -> {
                if (!agreementView.checkUserAgreement()) {
                    return
                }
                // This type stands only when a stored user is found. The fallback below changes it
                // to guest register.
                AccountTaskManager.loginType = AccountTaskManager.LOGIN_TYPE_GUEST_LOGIN

                // The stored user of user type 0 is looked up first. If none is found, a blank
                // account with type 0 and an empty code is created and registered as a guest.
                userInfo = UserDBManager.getInstance().queryUserByUserType(0) ?: UserInfo().apply {
                    verifyBean = VerifyBean(0, "")
                    userName = ""
                    password = Util.genRandom(8)
                    pwd = password
                    accountType = 0
                    AccountTaskManager.loginType = AccountTaskManager.LOGIN_TYPE_GUEST_REGISTER
                }

                jumpToDialog(ProgressContent.newInstance(activity, userInfo!!))
            }

            oneClickLoginTextView -> {
                // One-click login opens through SDKActivity.jump, not through jumpToDialog like
                // the other paths.
                SDKActivity.jump(activity, DialogType(DialogType.UIType.ONE_CLICK_LOGIN))
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, userInfo: UserInfo? = null): PhoneLoginContent {
            return PhoneLoginContent(activity, userInfo)
        }
    }
}
