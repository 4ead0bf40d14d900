/*
 * Runs the three-step password recovery dialog: it starts at step one, builds each step's page on
 * demand from the shared userInfo, and leaves by replacing itself with the account login dialog.
 * Step one must fill userInfo before moving on, because steps two and three are only built once it
 * is set.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.fragmentcontent.forgetpassword.StepOneFragment
import com.renlara.sdk.ui.content.fragmentcontent.forgetpassword.StepThreeFragment
import com.renlara.sdk.ui.content.fragmentcontent.forgetpassword.StepTwoFragment
import com.renlara.sdk.ui.dialog.TipsDialog
import com.renlara.sdk.widgets.HeaderView

/**
 * 找回密码：1 账号 → 2 绑定手机的验证码 → 3 新密码；返回即回到账号登录
 */
class ForgetPasswordContent private constructor(activity: Activity) : SDKFragmentDialogContent(activity) {

    /**
     * The header's back arrow always leaves the whole flow for login, from any step, rather than
     * going back one step.
     */
    private lateinit var headerView: HeaderView

    /**
     * The account found in step one (with its bound phone); step two stores the code in it.
     */
    var userInfo: UserInfo? = null

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_forget_password")
    }

    override fun initView() {
        headerView = findViewById(ResourceIdUtils.getId("headerView"))
        headerView.setLeftType(HeaderView.LeftType.BACK)
        headerView.setOnLeftViewClick(object : HeaderView.LeftViewClickLisenter {
            override fun onClick(v: View) {
                backToLogin(null)
            }
        })
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        // Clears any earlier step stack, so each opening starts with the account entry.
        clearTaskAndProcess(STEP_ONE)
    }

    override fun fragmentLayout(): Int {
        return ResourceUtil.getId(activity, "fragment_forget_password")
    }

    override fun createFragment(index: Int): SDKFragment? {
        // Copied into a local so the null checks below can smart-cast; while userInfo is still
        // null, createFragment returns null for steps two and three.
        val userInfo = userInfo
        return when {
            index == STEP_ONE -> StepOneFragment.newInstance(this)
            index == STEP_TWO && userInfo != null -> StepTwoFragment.newInstance(this, userInfo)
            index == STEP_THREE && userInfo != null -> StepThreeFragment.newInstance(this, userInfo)
            else -> null
        }
    }

    override fun changeTitleName(titleName: String?) {
        // A null title falls back to the generic forget-password text.
        headerView.setTitle(titleName ?: activity.resources.getString(ResourceIdUtils.getStringId("txt_forget_password")))
    }

    /**
     * The "no code received?" link of step two.
     */
    override fun onTouchClick(view: View?) {
        TipsDialog.TipsDialogBuilder(activity)
            .setTitle(activity.resources.getString(ResourceIdUtils.getStringId("txt_verify_code_question")))
            .setMessage(activity.resources.getString(ResourceIdUtils.getStringId("txt_verify_code_question_tips")))
            .setConfirm(activity.resources.getString(ResourceIdUtils.getStringId("txt_i_known")), null)
            .builder().show()
    }

    /**
     * Back to account login, with the account (and new password) filled in when given.
     */
    fun backToLogin(userInfo: UserInfo?) {
        // Replaces this dialog with account login; with null, no account is handed over.
        jumpToDialog(AccountLoginContent.newInstance(activity, userInfo))
    }

    companion object {
        const val STEP_ONE = 1
        const val STEP_TWO = 2
        const val STEP_THREE = 3

        @JvmStatic
        fun newInstance(activity: Activity): ForgetPasswordContent {
            return ForgetPasswordContent(activity)
        }
    }
}
