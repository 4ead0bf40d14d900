/*
 * Shows the registration form as an SDK dialog page and hands a filled UserInfo on to the login
 * progress page. initView wires up the AccountView, the agreement links and the two buttons.
 * onCreate refills the form from the UserInfo given to newInstance. onTouchClick handles back and
 * register, each through jumpToDialog.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.widgets.AccountType
import com.renlara.sdk.widgets.AccountView
import com.renlara.sdk.widgets.AgreementView
import com.renlara.sdk.widgets.AgreementViewListener

/**
 * 账号注册：账号 + 密码 + 协议，注册后进入登录进度页（登录类型 3）
 */
class AccountRegisterContent private constructor(activity: Activity, private var userInfo: UserInfo?) :
    SDKDialogContent(activity) {

    /**
     * All four are set in initView, which SDKDialogContent runs before onCreate and before any
     * touch can arrive.
     */
    private lateinit var accountView: AccountView
    private lateinit var agreementView: AgreementView
    private lateinit var registerBtn: View
    private lateinit var backBtn: View

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_account_register")
    }

    override fun initView() {
        accountView = findViewById(ResourceIdUtils.getId("registerView"))
        accountView.setAccountType(AccountType.REGISTER)
        accountView.hideMoreView()
        accountView.isFocusable = true
        agreementView = findViewById(ResourceIdUtils.getId("agreementView"))
        agreementView.setAgreementViewListener(object : AgreementViewListener {
            override fun onUserAgreementClick(url: String) {
                val title = activity.resources.getString(ResourceIdUtils.getStringId("txt_game_user_agreement"))
                WebMessageContent.show(activity, WebInfo(url, title, MessageType.AGREEMENT))
            }

            override fun onPrivacyAgreementClick(url: String) {
                // The privacy link opens the same web page under the user-agreement title, with
                // only the url differing.
                onUserAgreementClick(url)
            }
        })
        registerBtn = findViewById(ResourceIdUtils.getId("btn_register"))
        // These are touch listeners, not click listeners: SDKDialogContent.onTouch consumes every
        // event and calls onTouchClick on ACTION_UP.
        registerBtn.setOnTouchListener(this)
        backBtn = findViewById(ResourceIdUtils.getId("btn_back"))
        backBtn.setOnTouchListener(this)
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        // Back from a failed registration: the form keeps what was entered.
        accountView.setLoginInfoToUI(userInfo)
    }

    override fun onTouchClick(view: View?) {
        when (view) {
            backBtn -> jumpToDialog(AccountLoginContent.newInstance(activity))
            registerBtn -> {
                // Nothing happens unless the agreement check passes and the AccountView yields a
                // bean. Either early return leaves the page as it is.
                if (!agreementView.checkUserAgreement()) return
                val bean = accountView.getAccountBean() ?: return
                // Reuses the UserInfo passed in, if there is one, so its other fields carry over.
                // pwd gets the same value as password, and accountType is set to 0.
                val userInfo = (userInfo ?: UserInfo()).apply {
                    userName = bean.getAccount()
                    password = bean.getPassword()
                    pwd = password
                    accountType = 0
                }
                // Kept on the page so this instance holds the last entered values.
                this.userInfo = userInfo
                AccountTaskManager.loginType = AccountTaskManager.LOGIN_TYPE_ACCOUNT_REGISTER
                jumpToDialog(ProgressContent.newInstance(activity, userInfo))
            }
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(activity: Activity, userInfo: UserInfo? = null): AccountRegisterContent {
            return AccountRegisterContent(activity, userInfo)
        }
    }
}
