/*
 * Runs a security-settings screen that takes a phone number and a verification code and submits
 * them, with the user's id, through SafeSettingTask. onCreate binds the views and then calls
 * onRefresh, which picks one of two button layouts depending on whether a telephone was supplied.
 * Touches on the buttons arrive in onTouchClick, which either ends the flow through the
 * ResultCallBack or starts the task and reports the bound number on success.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.binding.SafeSettingTask
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.VerifyCodeInfo
import com.renlara.sdk.widgets.VerifyCodeView

/**
 * The constructor is private, so instances come only from newInstance; telephone decides the
 * initial layout, userInfo supplies the id sent with the task, and callBack receives both the back
 * and the success results.
 */
class SafeSettingFragment private constructor(
    fragmentContent: SDKFragmentDialogContent,
    private val telephone: String?,
    val userInfo: UserInfo?,
    private val callBack: ResultCallBack
) : SDKFragment(fragmentContent) {
    companion object {
        @JvmStatic
        fun newInstance(
            fragmentContent: SDKFragmentDialogContent,
            telephone: String?,
            userInfo: UserInfo?,
            callBack: ResultCallBack
        ): SafeSettingFragment {
            return SafeSettingFragment(
                fragmentContent,
                telephone,
                userInfo,
                callBack
            )
        }
    }

    override fun getTitle(): String {
        return resources.getString(ResourceIdUtils.getStringId("txt_safe_setting"))
    }

    override fun onCreateView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(ResourceIdUtils.getLayoutId("cg_fragment_safe_setting"), null)
    }

    /**
     * These views are lateinit and assigned only in onCreate, so onRefresh and onTouchClick must
     * not run before it.
     */
    private lateinit var titleView: TextView
    lateinit var verifyCodeView: VerifyCodeView
    private lateinit var btnConfirm: View
    private lateinit var btnConfirm2: View
    private lateinit var btnLayout: LinearLayout
    private lateinit var btnBack: View
    override fun onCreate(view: View?) {
        super.onCreate(view)
        titleView = findViewById<TextView>(ResourceIdUtils.getId("titleView"))
        verifyCodeView = findViewById(ResourceIdUtils.getId("verifyCodeView"))
        verifyCodeView.setFocusable(true)
        verifyCodeView.hideMoreView()
        verifyCodeView.setVerifyCodeViewClickListener(SafeSettingFragmentOnCreateListener(this))
        btnConfirm = findViewById(ResourceIdUtils.getId("btn_ok1"))
        btnConfirm.setOnTouchListener(this)
        btnLayout = findViewById(ResourceIdUtils.getId("layout_btn"))
        btnBack = findViewById(ResourceIdUtils.getId("btn_back"))
        btnBack.setOnTouchListener(this)
        btnConfirm2 = findViewById(ResourceIdUtils.getId("btn_ok2"))
        btnConfirm2.setOnTouchListener(this)
        // Called last because it reads titleView, btnLayout, btnConfirm and verifyCodeView, which
        // would throw if still unassigned.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        // A null or empty number shows only btn_ok1 and leaves verifyCodeView empty, so the user
        // types the number in.
        if (telephone.isNullOrEmpty()) {
            titleView.visibility = View.GONE
            btnLayout.visibility = View.GONE
            btnConfirm.visibility = View.VISIBLE
        } else {
            btnConfirm.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            btnLayout.visibility = View.VISIBLE
            // With a number, the title and the layout holding btn_back and btn_ok2 are shown
            // instead, and the widget is pre-filled with that number and an empty code.
            verifyCodeView.setVerifyCode(VerifyCodeInfo(telephone, ""))
        }
    }

    override fun onTouchClick(view: View?) {
        // Back ends the flow through onResult with no number; every other touched view falls
        // through to submission.
        if (view == btnBack) {
            callBack.onResult()
            return
        }
        // Submission stops without any message when the widget returns no code info or userInfo is
        // null.
        val verifyCodeInfo = verifyCodeView.getVerifyCode() ?: return
        val userInfo = userInfo ?: return
        SafeSettingTask(
            verifyCodeInfo,
            userInfo.userId,
            LoadingDialog(context),
            object : IBaseCallBack<Any> {
                override fun onSuccess(data: Any?) {
                    Toasts.show(ResourceUtil.getString(context, "txt_account_bind_success_phone"))
                    // The number comes from verifyCodeInfo, not from telephone, so the caller gets
                    // whatever the widget held at submission.
                    callBack.onResult(verifyCodeInfo.phoneNumber)
                }

                // Failure leaves the screen open and the callback uncalled, so the user can
                // correct the input and submit again.
                override fun onFailure(code: Int, message: String?) {
                    LogUtils.e("code：" + code + ",message:" + message)
                    Toasts.show(Util.getErrorMessage(context, code, message))
                }
            }
        ).execute()
    }
}
