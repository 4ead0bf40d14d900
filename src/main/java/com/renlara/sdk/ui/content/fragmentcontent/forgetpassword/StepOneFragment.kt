/*
 * First step of password recovery: it looks up the typed account on the server and, when the
 * account has a bound phone, stores the result in the host ForgetPasswordContent and moves to step
 * two. Accounts without a phone stop here with a message.
 */
package com.renlara.sdk.ui.content.fragmentcontent.forgetpassword

import android.view.LayoutInflater
import android.view.View
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.account.QueryContactTask
import com.renlara.sdk.ui.content.ForgetPasswordContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.ClearEditText

/**
 * 找回密码第一步：输入账号，查询其绑定的手机号后进入第二步
 */
class StepOneFragment private constructor(private val host: ForgetPasswordContent) : SDKFragment(host) {

    private lateinit var accountEditText: ClearEditText
    private lateinit var btnNext: View

    override fun getTitle(): String = resources.getString(ResourceIdUtils.getStringId("txt_forget_password"))

    override fun onCreateView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(ResourceIdUtils.getLayoutId("cg_fragment_forget_password_1"), null)
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        accountEditText = findViewById(ResourceIdUtils.getId("txt_account"))
        accountEditText.setShowClearIcon(true)
        btnNext = findViewById(ResourceIdUtils.getId("btn_next"))
        btnNext.setOnTouchListener(this)
    }

    override fun onTouchClick(view: View?) {
        if (view != btnNext) return
        // Surrounding spaces are dropped; blank input stops with a toast before any request is
        // made.
        val account = accountEditText.text?.toString()?.trim()
        if (account.isNullOrEmpty()) {
            Toasts.show(ResourceIdUtils.getStringId("txt_account_empty"))
            return
        }
        QueryContactTask(account, LoadingDialog(context), object : IBaseCallBack<UserInfo> {
            override fun onSuccess(data: UserInfo?) {
                // A successful lookup can still stop the flow: no data or an empty telephone keeps
                // the user on this step.
                if (data == null || data.telephone.isNullOrEmpty()) {
                    Toasts.show(ResourceIdUtils.getStringId("txt_account_no_phone"))
                    return
                }
                // Step three sends userName, so the typed account is used when the server returns
                // none.
                if (data.userName.isNullOrEmpty()) data.userName = account
                // Must be set before moving on, because the host builds step two only when
                // userInfo is non-null.
                host.userInfo = data
                proceeFragment(ForgetPasswordContent.STEP_TWO)
            }

            override fun onFailure(code: Int, message: String?) {
                LogUtils.e("code：$code,message:$message")
                // Errors only show a toast; the user stays here to retry.
                Toasts.show(Util.getErrorMessage(context, code, message))
            }
        }).execute()
    }

    companion object {
        @JvmStatic
        fun newInstance(content: ForgetPasswordContent): StepOneFragment = StepOneFragment(content)
    }
}
