/*
 * Lets the logged-in user change the password: both fields are checked locally, the change request
 * is sent for AccountManager.userId, and on success the page pops back off the stack. Only the new
 * password is held to the format rule; the old one only has to be non-empty.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.view.LayoutInflater
import android.view.View
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.CryptogramUtil
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.task.account.ChangePasswordTask
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.ClearEditText

/**
 * 修改密码：旧密码 + 新密码，成功后返回个人中心
 */
class ChangePasswordFragment private constructor(fragmentContent: SDKFragmentDialogContent) :
    SDKFragment(fragmentContent) {

    private lateinit var oldPasswordEditText: ClearEditText
    private lateinit var newPasswordEditText: ClearEditText
    private lateinit var btnConfirm: View

    override fun getTitle(): String = resources.getString(ResourceIdUtils.getStringId("txt_change_password"))

    override fun onCreateView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(ResourceIdUtils.getLayoutId("cg_fragment_change_password"), null)
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        oldPasswordEditText = findViewById(ResourceIdUtils.getId("txt_old_password"))
        oldPasswordEditText.setShowClearIcon(true)
        newPasswordEditText = findViewById(ResourceIdUtils.getId("txt_new_password"))
        newPasswordEditText.setShowClearIcon(true)
        btnConfirm = findViewById(ResourceIdUtils.getId("btn_confirm"))
        btnConfirm.setOnTouchListener(this)
    }

    override fun onTouchClick(view: View?) {
        if (view != btnConfirm) return
        // Both inputs are trimmed, so surrounding spaces are ignored.
        val oldPassword = oldPasswordEditText.text?.toString()?.trim()
        val newPassword = newPasswordEditText.text?.toString()?.trim()
        // One shared empty-password message covers either field being blank.
        if (oldPassword.isNullOrEmpty() || newPassword.isNullOrEmpty()) {
            Toasts.show(ResourceIdUtils.getStringId("txt_password_empty"))
            return
        }
        if (!Util.pwdFormat(newPassword)) {
            Toasts.show(ResourceIdUtils.getStringId("txt_password_register_format_error"))
            return
        }
        // The old password is sent as its MD5 value from CryptogramUtil, while the new one is sent
        // as typed.
        ChangePasswordTask(AccountManager.userId, CryptogramUtil.encryptMD5(oldPassword), newPassword,
            LoadingDialog(context), object : IBaseCallBack<Any> {
                override fun onSuccess(data: Any?) {
                    Toasts.show(ResourceIdUtils.getStringId("txt_change_password_success"))
                    // Returns to the previous page of the stack.
                    backFragment()
                }

                override fun onFailure(code: Int, message: String?) {
                    LogUtils.e("code：$code,message:$message")
                    // On failure the entered text stays in place for correction.
                    Toasts.show(Util.getErrorMessage(context, code, message))
                }
            }).execute()
    }

    companion object {
        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent): ChangePasswordFragment =
            ChangePasswordFragment(fragmentContent)
    }
}
