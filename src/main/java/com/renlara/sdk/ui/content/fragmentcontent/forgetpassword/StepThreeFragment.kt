/*
 * Last step of password recovery: it checks the new password locally, then resets it on the server
 * using the account name, phone and verification code carried in the UserInfo from the earlier
 * steps. On success it returns to account login carrying only the account name and the new
 * password.
 */
package com.renlara.sdk.ui.content.fragmentcontent.forgetpassword

import android.view.LayoutInflater
import android.view.View
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.account.ResetPasswordTask
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.ForgetPasswordContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.ClearEditText

/**
 * 找回密码第三步：设置新密码（使用第二步校验过的验证码），成功后回到账号登录
 */
class StepThreeFragment private constructor(private val host: ForgetPasswordContent, private val userInfo: UserInfo) :
    SDKFragment(host) {

    private lateinit var passwordEditText: ClearEditText
    private lateinit var btnConfirm: View

    override fun getTitle(): String = resources.getString(ResourceIdUtils.getStringId("txt_reset_password"))

    override fun onCreateView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(ResourceIdUtils.getLayoutId("cg_fragment_forget_password_3"), null)
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        passwordEditText = findViewById(ResourceIdUtils.getId("txt_password"))
        passwordEditText.setShowClearIcon(true)
        btnConfirm = findViewById(ResourceIdUtils.getId("btn_confirm"))
        btnConfirm.setOnTouchListener(this)
    }

    override fun onTouchClick(view: View?) {
        if (view != btnConfirm) return
        // Leading and trailing spaces are removed before checking, so they never become part of
        // the password.
        val password = passwordEditText.text?.toString()?.trim()
        if (password.isNullOrEmpty()) {
            Toasts.show(ResourceIdUtils.getStringId("txt_password_empty"))
            return
        }
        // Util.pwdFormat decides the allowed format; a mismatch stops here with the registration
        // format message.
        if (!Util.pwdFormat(password)) {
            Toasts.show(ResourceIdUtils.getStringId("txt_password_register_format_error"))
            return
        }
        // The verification code comes from userInfo.verifyBean, not from this page, so it must
        // already be filled in when this step runs.
        ResetPasswordTask(userInfo.userName, userInfo.telephone, userInfo.verifyBean.verifyCode, password,
            LoadingDialog(context), object : IBaseCallBack<Any> {
                override fun onSuccess(data: Any?) {
                    Toasts.show(ResourceIdUtils.getStringId("txt_reset_password_success"))
                    // A fresh UserInfo is passed, so login receives just the name and the plain
                    // new password, not the phone or the code.
                    host.backToLogin(UserInfo().also {
                        it.userName = userInfo.userName
                        it.password = password
                    })
                }

                override fun onFailure(code: Int, message: String?) {
                    LogUtils.e("code：$code,message:$message")
                    // Failures show a toast and stay on this page for another try.
                    Toasts.show(Util.getErrorMessage(context, code, message))
                }
            }).execute()
    }

    companion object {
        @JvmStatic
        fun newInstance(content: ForgetPasswordContent, userInfo: UserInfo): StepThreeFragment =
            StepThreeFragment(content, userInfo)
    }
}
