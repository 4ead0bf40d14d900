/*
 * Handles the send tap of the phone-binding code view: it asks AccountTaskManager to send a code
 * for the signed-in user's name to the given phone, shows a toast for either outcome, and starts
 * the view's countdown.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import com.renlara.sdk.common.utils_base.interfaces.CallBackListener
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.VerifyCodeViewClickListener

/**
 * Send button of the phone-binding page: a binding code (type 9) to the phone, then the countdown.
 */
class SafeSettingFragmentOnCreateListener(private val fragment: SafeSettingFragment) : VerifyCodeViewClickListener {

    override fun sendVerifyCode(phoneNumber: String) {
        val context = fragment.context
        AccountTaskManager.sendVerifyCode(fragment.userInfo?.userName, phoneNumber, 9, LoadingDialog(context),
            object : CallBackListener<Any> {
                override fun onSuccess(data: Any?) {
                    Toasts.show(ResourceIdUtils.getStringId("txt_send_verify_code_success"))
                }

                override fun onFailure(code: Int, message: String?) {
                    Toasts.show(Util.getErrorMessage(context, code, message))
                }
            })
        // The countdown starts as soon as the request is issued, not in onSuccess, so it also runs
        // when sending fails.
        fragment.verifyCodeView.countDown(false)
    }
}
