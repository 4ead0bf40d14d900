/*
 * Shows the username-and-password login screen inside the SDK's dialog container and sends taps on
 * it to other screens. initView looks up the views and registers this content as their touch
 * listener. onCreate applies cached display flags and may refill saved credentials, and
 * onTouchClick handles each tapped view. When the form is read, its values fill a UserInfo that is
 * passed to ProgressContent, and account login is recorded in AccountTaskManager so a later
 * instance knows to refill the fields.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.utils_base.utils.CryptogramUtil
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.widgets.AccountType
import com.renlara.sdk.widgets.AccountView
import kotlin.jvm.JvmStatic

/**
 * @desc　　: 账号登录的页面
 */
class AccountLoginContent private constructor(
    activity: Activity,
    private var userInfo: UserInfo?
) : SDKDialogContent(activity) {

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, userInfo: UserInfo?=null): AccountLoginContent {
            // The constructor is private, so this is the only way to create the screen; userInfo
            // defaults to null for an empty form.
            return AccountLoginContent(activity, userInfo)
        }
    }

    private lateinit var accountView: AccountView
    private lateinit var forgetPasswordView: View
    private lateinit var backBtn: View
    private lateinit var loginBtn: View
    private lateinit var accountRegisterView: View

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_account_login")
    }

    override fun initView() {
        accountView = findViewById(ResourceIdUtils.getId("loginView")) as AccountView
        accountView.setAccountType(AccountType.LOGIN)
        accountView.setFocusable(true)

        forgetPasswordView = findViewById(ResourceIdUtils.getId("tv_fogret_pwd"))
        forgetPasswordView.setOnTouchListener(this)

        backBtn = findViewById(ResourceIdUtils.getId("btn_back"))
        backBtn.setOnTouchListener(this)

        loginBtn = findViewById(ResourceIdUtils.getId("btn_login"))
        loginBtn.setOnTouchListener(this)

        accountRegisterView = findViewById(ResourceIdUtils.getId("tv_account_register"))
        accountRegisterView.setOnTouchListener(this)
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)

        //账号注册开关
        val isSelfRegisterDisplay = BaseCache.getInstance()
            .get("is_self_register_display_flag", false)
        // The flag defaults to false, so the register link is made visible only when the cache
        // says so; otherwise its layout visibility is left unchanged.
        if (isSelfRegisterDisplay) {
            accountRegisterView.visibility = View.VISIBLE
        }

        //忘记密码开关
        val isForgetPassword = BaseCache.getInstance()
            .get("is_forget_password_flag", true)
        if (isForgetPassword) {
            forgetPasswordView.visibility = View.VISIBLE
        } else {
            // INVISIBLE, not GONE, keeps the link's space so the surrounding layout does not
            // shift.
            forgetPasswordView.visibility = View.INVISIBLE
        }

        // 回写账号密码
        if(AccountTaskManager.loginType==AccountTaskManager.LOGIN_TYPE_ACCOUNT_LOGIN){
            // Refills only when the last recorded login type is account login, which the login
            // button sets before leaving this screen.
            accountView.setLoginInfoToUI(userInfo)
        }
    }

    override fun onTouchClick(view: View?) {
        // The tapped view is compared with the stored fields, so only these four views reach a
        // branch.
        when (view) {
            forgetPasswordView-> {
                jumpToDialog(ForgetPasswordContent.newInstance(activity))
            }
            backBtn-> {
                jumpToDialog(PhoneLoginContent.newInstance(activity))
            }
            loginBtn-> {
                // If getAccountBean returns null, the tap does nothing more.
                val bean = accountView.getAccountBean() ?: return
                // Reuses the passed-in UserInfo when there is one so its other fields are kept,
                // and stores it back so a repeat tap updates the same object.
                val userInfo = userInfo ?: UserInfo()
                userInfo.userName = bean.getAccount()
                userInfo.password = bean.getPassword()
                // pwd holds the MD5 of the password, while password keeps the plain text.
                userInfo.pwd = CryptogramUtil.encryptMD5(userInfo.password)
                userInfo.accountType = 0
                this.userInfo = userInfo

                AccountTaskManager.loginType = AccountTaskManager.LOGIN_TYPE_ACCOUNT_LOGIN
                jumpToDialog(ProgressContent.newInstance(activity, userInfo))
            }
            accountRegisterView->{
                jumpToDialog(AccountRegisterContent.newInstance(activity))
            }
        }
    }
}
