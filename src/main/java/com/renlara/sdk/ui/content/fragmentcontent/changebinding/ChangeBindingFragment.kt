/*
 * Hosts the phone-rebinding flow as an inner page stack: step one verifies the current phone
 * through VerifyCodeFragment, which receives this fragment, and step two is the private
 * NewPhoneFragment, which sends the change. State passes between the steps through this host: step
 * two reads resultId from it when submitting, and reads the logged-in account from AccountManager.
 * On success the whole stack is cleared back to the personal center.
 */
package com.renlara.sdk.ui.content.fragmentcontent.changebinding

import android.view.LayoutInflater
import android.view.View
import com.renlara.sdk.common.utils_base.interfaces.CallBackListener
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.function.account.task.binding.ChangeBindingTask
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.ui.content.PersonalCenterContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.VerifyCodeInfo
import com.renlara.sdk.widgets.VerifyCodeView
import com.renlara.sdk.widgets.VerifyCodeViewClickListener
import java.util.UUID

/**
 * 换绑手机：1 验证当前手机（VerifyCodeFragment，得到换绑凭证 resultId）→ 2 新手机号 + 验证码
 */
class ChangeBindingFragment private constructor(fragmentContent: SDKFragmentDialogContent) :
    SDKInnerFragment(fragmentContent) {

    /**
     * One random id per rebinding session, handed to step one's VerifyCodeFragment.
     */
    private val requestId: String = UUID.randomUUID().toString()
    /**
     * The ticket that step two sends with the change; it stays null until setResultId is called,
     * and is passed as null if step two is reached without it.
     */
    private var resultId: String? = null
    private var verifyCodeInfo: VerifyCodeInfo? = null

    fun setResultId(resultId: String) {
        this.resultId = resultId
    }

    fun setVerifyCodeInfo(verifyCodeInfo: VerifyCodeInfo) {
        this.verifyCodeInfo = verifyCodeInfo
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        // Each opening starts by verifying the current phone.
        clearTaskAndProcess(STEP_OLD_PHONE)
    }

    override fun createFragment(index: Int): SDKFragment? {
        return when (index) {
            // Step one works on the current login info and is given this fragment as its host.
            STEP_OLD_PHONE -> VerifyCodeFragment.newInstance(AccountManager.loginInfo, requestId, content, this)
            STEP_NEW_PHONE -> NewPhoneFragment(this)
            else -> null
        }
    }

    /**
     * The new phone: a binding code (type 9) to it, then the change with the ticket of step one.
     */
    private class NewPhoneFragment(private val host: ChangeBindingFragment) : SDKFragment(host.content, host) {
        private lateinit var verifyCodeView: VerifyCodeView
        private lateinit var btnConfirm: View

        override fun getTitle(): String = resources.getString(ResourceIdUtils.getStringId("txt_change_binging"))

        override fun onCreateView(inflater: LayoutInflater?): View? {
            return inflater?.inflate(ResourceIdUtils.getLayoutId("cg_fragment_change_binding"), null)
        }

        override fun onCreate(view: View?) {
            super.onCreate(view)
            verifyCodeView = findViewById(ResourceIdUtils.getId("verifyCodeView"))
            verifyCodeView.isFocusable = true
            verifyCodeView.hideMoreView()
            verifyCodeView.setVerifyCodeViewClickListener(object : VerifyCodeViewClickListener {
                override fun sendVerifyCode(phoneNumber: String) {
                    // Code type 9 sends a binding code to the newly typed number, under the
                    // current account name.
                    AccountTaskManager.sendVerifyCode(AccountManager.loginInfo?.userName, phoneNumber, 9,
                        LoadingDialog(context), object : CallBackListener<Any> {
                            override fun onSuccess(data: Any?) {
                                Toasts.show(ResourceIdUtils.getStringId("txt_send_verify_code_success"))
                            }

                            override fun onFailure(code: Int, message: String?) {
                                Toasts.show(Util.getErrorMessage(context, code, message))
                            }
                        })
                    // The resend countdown starts as soon as the request is issued, not when it
                    // succeeds, so it also runs after a failed send.
                    verifyCodeView.countDown(false)
                }
            })
            btnConfirm = findViewById(ResourceIdUtils.getId("btn_confirm"))
            btnConfirm.setOnTouchListener(this)
        }

        override fun onTouchClick(view: View?) {
            if (view != btnConfirm) return
            // A null from getVerifyCode ends the tap without sending any request.
            val info = verifyCodeView.getVerifyCode() ?: return
            ChangeBindingTask(AccountManager.userId, host.resultId, info.phoneNumber, info.verifyCode,
                LoadingDialog(context), object : IBaseCallBack<Any> {
                    override fun onSuccess(data: Any?) {
                        // The local account data gets the new number only after the server accepts
                        // the change.
                        AccountManager.updateUserTelephone(info.phoneNumber)
                        Toasts.show(ResourceIdUtils.getStringId("txt_change_binding_success"))
                        // Drops the rebinding pages and returns to the personal center page.
                        content.clearTaskAndBack(PersonalCenterContent.INDEX_PERSONAL_CENTER)
                    }

                    override fun onFailure(code: Int, message: String?) {
                        LogUtils.e("code：$code,message:$message")
                        Toasts.show(Util.getErrorMessage(context, code, message))
                    }
                }).execute()
        }
    }

    companion object {
        const val STEP_OLD_PHONE = 1
        const val STEP_NEW_PHONE = 2

        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent): ChangeBindingFragment =
            ChangeBindingFragment(fragmentContent)
    }
}
