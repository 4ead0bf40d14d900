/*
 * Shows a tips dialog about updating the account, built from the cg_dialog_account_update_tips
 * layout. initView finds three views and sets this object as their touch listener. onTouchClick
 * then routes by view: back reports false and update reports true through the caller's
 * ResultCallBack, while the switch view opens a login dialog chosen by
 * AccountTaskManager.loginType. initView has to run before any touch is handled, because the
 * lateinit views are assigned only there.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.base.SDKDialogContent

/**
 * The constructor is private, so instances come only from newInstance.
 */
class AccountUpdateTipsContent private constructor(activity: Activity, userInfo: UserInfo, callBack: ResultCallBack) : SDKDialogContent(activity) {
    private val userInfo: UserInfo
    private val callBack: ResultCallBack
    private lateinit var btnBack: View
    private lateinit var btnUpdate: View
    private lateinit var switchView: View


    init {
        this.userInfo = userInfo
        this.callBack = callBack
    }

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_account_update_tips")
    }

    override fun initView() {
        btnBack = findViewById(ResourceIdUtils.getId("btn_back"))
        btnBack.setOnTouchListener(this)
        btnUpdate = findViewById(ResourceIdUtils.getId("btn_update"))
        btnUpdate.setOnTouchListener(this)
        switchView = findViewById(ResourceIdUtils.getId("tv_switch"))
        switchView.setOnTouchListener(this)

    }

    /**
     * A view other than the three stored ones does nothing, and the dialog is left open.
     */
    override fun onTouchClick(view: View) {
        if (view == btnBack) {
            callBack.onResult(false)
        } else if (view == btnUpdate) {
            callBack.onResult(true)
        } else if (view == switchView) {
            switchAccount()
        }
    }


    private fun switchAccount() {
        // The same userInfo passed to newInstance is handed on to whichever login dialog opens.
        val loginType = AccountTaskManager.loginType
        // account register and login go back to the account login dialog, all others to phone login
        if (loginType == AccountTaskManager.LOGIN_TYPE_ACCOUNT_REGISTER
            || loginType == AccountTaskManager.LOGIN_TYPE_ACCOUNT_LOGIN
        ) {
            jumpToDialog(AccountLoginContent.newInstance(activity, userInfo))
        } else {
            jumpToDialog(PhoneLoginContent.newInstance(activity, userInfo))
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(
            activity: Activity,
            userInfo: UserInfo,
            resultCallBack: ResultCallBack
        ): AccountUpdateTipsContent {
            return AccountUpdateTipsContent(activity, userInfo, resultCallBack)
        }
    }


}
