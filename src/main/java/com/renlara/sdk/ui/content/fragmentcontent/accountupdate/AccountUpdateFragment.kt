/*
 * Shows a phone-number form that either registers a guest account or binds a phone to an existing
 * one, with the mode fixed by the BindAccountType given to newInstance. onCreate finds the views,
 * wires the verify-code sender and the agreement links, then calls onRefresh to set labels and
 * visibility for the mode. Taps arrive in onTouchClick and jump to the binding screen, go back, or
 * submit. Submitting writes the phone and code into the given UserInfo and calls
 * AccountTaskManager.update; on success the user's local order records are deleted, the upgrade is
 * reported through CallBackHelper and the caller's ResultCallBack gets the new user.
 */
package com.renlara.sdk.ui.content.fragmentcontent.accountupdate

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.renlara.sdk.common.utils_base.interfaces.CallBackListener
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.db.OrderDBManager
import com.renlara.sdk.function.CallBackHelper
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.bean.VerifyBean
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.ui.content.MessageType
import com.renlara.sdk.ui.content.WebInfo
import com.renlara.sdk.ui.content.WebMessageContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.AgreementView
import com.renlara.sdk.widgets.AgreementViewListener
import com.renlara.sdk.widgets.VerifyCodeView
import com.renlara.sdk.widgets.VerifyCodeViewClickListener
import kotlin.jvm.JvmStatic

/**
 * - 游客注册及绑定手机号
 */
class AccountUpdateFragment private constructor(
    private val bindAccountType: BindAccountType,
    private val userInfo: UserInfo?,
    private val callBack: ResultCallBack?,
    fragmentContent: SDKFragmentDialogContent,
    innerFragment: SDKInnerFragment?
) : SDKFragment(fragmentContent, innerFragment) {

    /**
     * These lateinit views are assigned in onCreate, and onRefresh reads them, so onRefresh must
     * not run before onCreate has assigned them.
     */
    private lateinit var titleView: TextView//标题条
    private lateinit var verifyCodeView: VerifyCodeView//验证码输入框
    private lateinit var bindAccountView: View//跳转绑定账号
    private lateinit var btnBack: View//返回按钮
    private lateinit var btnBind: Button//注册/绑定按钮
    private lateinit var agreementView: AgreementView

    companion object {
        @JvmStatic
        fun newInstance(
            bindAccountType: BindAccountType,
            userInfo: UserInfo?,
            callBack: ResultCallBack?,
            fragmentContent: SDKFragmentDialogContent,
            innerFragment: SDKInnerFragment? = null
        ): AccountUpdateFragment {
            // The constructor is private, so this factory is the only way to build the fragment;
            // innerFragment defaults to null when it runs as a top-level fragment.
            return AccountUpdateFragment(
                bindAccountType,
                userInfo,
                callBack,
                fragmentContent,
                innerFragment
            )
        }
    }

    /**
     * Only BINDING gets the bind title; every other type, REGISTER included, gets the
     * guest-register title.
     */
    override fun getTitle(): String {
        return if (bindAccountType == BindAccountType.BINDING) {
            resources.getString(ResourceIdUtils.getStringId("txt_bind_account"))
        } else {
            resources.getString(ResourceIdUtils.getStringId("txt_guest_register"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater?): View? {
        // Inflates with no parent view and returns null when no inflater is passed.
        return inflater?.inflate(ResourceIdUtils.getLayoutId("cg_fragment_guest_bind_phone"), null)
    }

    override fun onCreate(contentLayout: View?) {
        super.onCreate(contentLayout)
        titleView =
            findViewById(ResourceIdUtils.getId("titleView"))
        verifyCodeView =
            findViewById(ResourceIdUtils.getId("verifyCodeView"))
        verifyCodeView.isFocusable = true
        verifyCodeView.hideMoreView()
        verifyCodeView.setVerifyCodeViewClickListener(object : VerifyCodeViewClickListener {
            override fun sendVerifyCode(phoneNumber: String) {//发送验证码
                // REGISTER sends code type 10 and every other type sends 9.
                val verifyCodeType = if (bindAccountType == BindAccountType.REGISTER) {//设置验证码来源
                    10
                } else {//绑定
                    9
                }
                AccountTaskManager.sendVerifyCode(
                    userInfo?.userName,
                    phoneNumber,
                    verifyCodeType,
                    LoadingDialog(context),
                    object : CallBackListener<Any> {
                        // Success needs no action here; only failures show a toast.
                        override fun onSuccess(data: Any?) {
                        }

                        override fun onFailure(code: Int, message: String?) {
                            Toasts.show(Util.getErrorMessage(context, code, message))
                        }
                    }
                )
            }
        })

        bindAccountView = findViewById(ResourceIdUtils.getId("tv_bind_account"))
        // The fragment itself is the touch listener, so taps on these three views are handled in
        // onTouchClick.
        bindAccountView.setOnTouchListener(this)
        btnBack = findViewById(ResourceIdUtils.getId("btn_back"))
        btnBack.setOnTouchListener(this)
        btnBind = findViewById(ResourceIdUtils.getId("btn_bind"))
        btnBind.setOnTouchListener(this)

        agreementView = findViewById(ResourceIdUtils.getId("agreementView"))
        agreementView.setAgreementViewListener(object : AgreementViewListener {
            override fun onUserAgreementClick(url: String) {
                val title =
                    resources.getString(ResourceIdUtils.getStringId("txt_game_user_agreement"))
                WebMessageContent.show(
                    content.activity,
                    WebInfo(url, title, MessageType.AGREEMENT)
                )
            }

            override fun onPrivacyAgreementClick(url: String) {
                // The privacy link reuses the user-agreement handler, so it opens under the
                // user-agreement title.
                onUserAgreementClick(url)
            }
        })
        // Runs last because it reads the views assigned above.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        // Inside an inner fragment the title bar is hidden, though its text is still set below.
        if (innerFragment != null) {
            titleView.visibility = View.GONE
        }
        if (bindAccountType == BindAccountType.REGISTER) {//游客注册界面
            titleView.text = resources.getText(ResourceIdUtils.getStringId("txt_guest_register"))
            btnBind.text = resources.getText(ResourceIdUtils.getStringId("txt_register_game"))
            bindAccountView.visibility = View.VISIBLE
            agreementView.visibility = View.VISIBLE
        } else {//绑定手机号界面
            // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
            // shift between modes.
            bindAccountView.visibility = View.INVISIBLE
            agreementView.visibility = View.INVISIBLE
            titleView.text =
                resources.getText(ResourceIdUtils.getStringId("txt_bind_account"))
            btnBind.text = resources.getText(ResourceIdUtils.getStringId("txt_bing_game"))
        }
    }

    override fun onTouchClick(view: View?) {
        when (view) {
            // The when matches the tapped view against the stored views, and taps on any other
            // view are ignored.
            bindAccountView -> {
                jumpBindAccount()
            }
            btnBack -> {
                back()
            }
            btnBind -> {
                // Nothing is sent until checkUserAgreement returns true.
                if (agreementView.checkUserAgreement()) {
                    binding()
                }
            }
        }
    }

    private fun jumpBindAccount() {
        if (innerFragment != null) {
            // Both branches open the binding screen by its index, inside the inner fragment stack
            // when there is one and in the outer content otherwise.
            processInnerFragment(BindAccountType.BINDING.index)
        } else {
            proceeFragment(BindAccountType.BINDING.index)
        }
    }

    private fun back() {
        // This parses as (taskSize ?: 0) > 1, so with no inner fragment the test is false. With an
        // inner stack of 2 it pops that stack; with no inner fragment and an outer stack of 1 it
        // reports a cancel with code -1 to the caller.
        if (innerFragment?.taskSize ?: 0 > 1) {
            backInnerFragment()
        } else {
            if (content.taskSize > 1)
                backFragment()
            else
                callBack?.onResult(null, -1, "取消")
        }
    }


    private fun binding() {
        // Returns without a message when getVerifyCode gives null or no UserInfo was passed.
        val verifyCode = verifyCodeView.getVerifyCode() ?: return
        val userInfo = userInfo ?: return
        // The caller's UserInfo is changed before the request and stays changed if the request
        // fails.
        userInfo.telephone = verifyCode.phoneNumber
        userInfo.verifyBean = VerifyBean(2, verifyCode.verifyCode)
        val callBackListener: CallBackListener<UserInfo> = object : CallBackListener<UserInfo> {
            // Inside this listener, userInfo is the account before the update and user is the one
            // returned by the server.
            override fun onSuccess(user: UserInfo) {
                //清除本地订单记录
                OrderDBManager.getInstance(context)
                    .deleteOrderList(BaseCache.getInstance().appId, userInfo.userId)
                //通知升级完成
                CallBackHelper.upgradeCompleted(userInfo, user)
                Toasts.show(ResourceIdUtils.getStringId("txt_bind_success"))
                callBack?.onResult(user)
            }

            override fun onFailure(code: Int, message: String?) {
                // Failures only log and show a toast; the caller's callback is not invoked, so the
                // form stays open for another try.
                LogUtils.e("code：$code,message:$message")
                Toasts.show(Util.getErrorMessage(context, code, message))
            }
        }
        AccountTaskManager.update(
            userInfo,
            bindAccountType,
            LoadingDialog(context),
            callBackListener
        )
    }
}
