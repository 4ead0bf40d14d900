/*
 * Runs the second step of a password-recovery flow: it shows a hint with the masked phone number,
 * lets the user request a verification code, and checks the code that is typed in. onCreate binds
 * the views and registers this fragment as touch listener, and onTouchClick routes each touch to
 * sending a code, checking the code, or handing the question view to the enclosing content. A
 * successful send starts a background thread that counts down through the shared time field and
 * updates the send text on the UI thread. A successful check stores the code on the shared
 * UserInfo and moves to step three.
 */
package com.renlara.sdk.ui.content.fragmentcontent.forgetpassword

import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renlara.sdk.common.utils_base.interfaces.CallBackListener
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_base.utils.UiThread
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.bean.VerifyBean
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.function.account.task.verifycode.CheckVerifyCodeTask
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.ForgetPasswordContent
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.ClearEditText

/**
 * 找回密码第二步,验证验证码界面,在对该界面成功业务操作后跳转的是第三步界面 StepThreeFragment
 */
class StepTwoFragment private constructor(fragmentContent: SDKFragmentDialogContent,
                                          private val userInfo: UserInfo)
    : SDKFragment(fragmentContent) {

    private lateinit var verifyCodeEditorView: ClearEditText
    private lateinit var sendCodeTextView: TextView
    private lateinit var questionView: View
    private lateinit var btnNext: View
    /**
     * Seconds left before another code can be requested. Only the countdown thread changes it, and
     * it is reset to RETRY_INTERVAL after each countdown so the next one starts from 20 again.
     */
    private var time = RETRY_INTERVAL
    private lateinit var verifyCodeLayout: RelativeLayout

    override fun onCreateView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(ResourceIdUtils.getLayoutId("cg_fragment_forget_password_2"), null)
    }

    override fun onCreate(view: View) {
        setPhoneTips()//设置电话提示文字
        //设置验证码样式
        verifyCodeLayout = findViewById(ResourceIdUtils.getId("verifyCodeLayout")) as RelativeLayout
        verifyCodeLayout.setBackgroundResource(ResourceIdUtils.getDrawableId("cg_shape_et_underline_selected"))
        verifyCodeEditorView = findViewById(ResourceIdUtils.getId("txt_verify_code")) as ClearEditText
        // The filter only caps input at 6 characters, so shorter codes still get through;
        // checkVerifyCode rejects those separately.
        verifyCodeEditorView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(VERIFICATION_CODE_LENGTH))
        verifyCodeEditorView.setInputType(InputType.TYPE_CLASS_NUMBER)
        verifyCodeEditorView.setImeOptions(EditorInfo.IME_ACTION_DONE)
        verifyCodeEditorView.setShowClearIcon(true)//设置是否显示清除图标
        verifyCodeEditorView.isFocusable = true
        verifyCodeEditorView.isFocusableInTouchMode = true
        verifyCodeEditorView.requestFocus()
        sendCodeTextView = findViewById(ResourceIdUtils.getId("txt_send_code")) as TextView
        sendCodeTextView.setOnTouchListener(this)
        btnNext = findViewById(ResourceIdUtils.getId("btn_next"))!!
        btnNext.setOnTouchListener(this)
        questionView = findViewById(ResourceIdUtils.getId("tv_question"))!!
        questionView.setOnTouchListener(this)
    }

    public override fun onTouchClick(v: View) {
        if (v == sendCodeTextView) {//发送安全验证码
            val userName = userInfo.userName
            val telephone = userInfo.telephone
            // The countdown and success toast run only in onSuccess. The send text is not disabled
            // before the request, so a failed send leaves it tappable for a retry.
            AccountTaskManager.sendVerifyCode(userName, telephone, 4, LoadingDialog(context), object : CallBackListener<Any> {
                override fun onSuccess(data: Any) {
                    countDown()
                    Toasts.show(ResourceIdUtils.getStringId("txt_send_verify_code_success"))
                }

                override fun onFailure(code: Int, message: String?) {
                    Toasts.show(Util.getErrorMessage(context, code, message))
                }
            })
        } else if (v == btnNext) {//下一步,校验验证码
            checkVerifyCode()
        } else if (v == questionView) {
            // Question touches are not handled here; the enclosing content decides what they do.
            content.onTouchClick(questionView)
        }
    }

    private fun setPhoneTips() {
        val txtPhoneTips = findViewById(ResourceIdUtils.getId("txt_phone_tips")) as TextView//用户手机
        val phone = Util.maskPhone(userInfo.telephone)
        val s = resources.getString(ResourceIdUtils.getStringId("txt_security_account_tips"), phone)
        val spannableString = SpannableString(s)
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, ResourceIdUtils.getColorId("cg_color_safe_telephone_select")))
        // The span covers character indices 2 through 12 of the formatted text, whatever the
        // masked number's position. setSpan needs that text to hold at least 13 characters.
        // EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the colour, but not text
        // inserted at its start.
        spannableString.setSpan(colorSpan, 2, 13,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        txtPhoneTips.text = spannableString
    }

    /**
     * 倒计时:验证码20秒后才能重新获取
     */
    private fun countDown() {
        Thread {
            // Post-decrement compares the old value. Starting from 20, the text shows 19 down to
            // 0, one per second, then time ends at -1 when 0 > 0 fails.
            while (time-- > 0) {
                val s = resources.getString(ResourceIdUtils.getStringId("txt_receive_message_count_down"), time)
                // Passing false disables the send text, so no second request can start during the
                // countdown.
                upDateTvCountDown(s, false)
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    // An interrupt is only logged; the loop keeps going, so the countdown still
                    // runs to the end.
                    LogUtils.e(e.message)
                }

            }
            val s = resources.getString(ResourceIdUtils.getStringId("txt_send_verification_code_retry"))
            // Passing true re-enables the send text with the retry message.
            upDateTvCountDown(s, true)
            time = RETRY_INTERVAL
        }.start()
    }

    /**
     * 业务实现:验证验证码
     */
    private fun checkVerifyCode() {
        val verifyCode = verifyCodeEditorView.text?.toString()
        // An empty code and a code of the wrong length each show their own prompt, and no request
        // is made.
        if (verifyCode.isNullOrEmpty()) {
            Toasts.show(resources.getString(ResourceIdUtils.getStringId("txt_hint_verification_code")))
            return
        } else if (verifyCode.length != VERIFICATION_CODE_LENGTH) {
            Toasts.show(resources.getString(ResourceIdUtils.getStringId("txt_check_verification_code")))
            return
        }
        // The code is stored on the shared UserInfo before the server check, so it stays set even
        // if the check fails.
        userInfo.verifyBean = VerifyBean(0, verifyCode)
        val userName = userInfo.userName
        val telephone = userInfo.telephone
        val back = object : IBaseCallBack<Any> {
            override fun onSuccess(data: Any) {
                proceeFragment(ForgetPasswordContent.STEP_THREE)
            }

            override fun onFailure(code: Int, message: String?) {
                LogUtils.e("code：" + code + ",message:" + message)
                Toasts.show(Util.getErrorMessage(context, code, message))
            }
        }
        // The task shows the LoadingDialog while it runs and reports back through the callback
        // above.
        CheckVerifyCodeTask(userName, telephone, verifyCode,
                LoadingDialog(context), back).execute()
    }

    /**
     * 更新：找回密码的倒计时
     * @param s 倒计时提示信息
     * @param b 是否可以点击
     */
    private fun upDateTvCountDown(s: String, b: Boolean) {
        // Called from the countdown thread, so view changes are posted to the UI thread, as
        // Android requires.
        UiThread.run {
            sendCodeTextView.text = s
            sendCodeTextView.isEnabled = b
        }
    }

    companion object {

        /**
         * 重新发送验证码的间隔时间:20S
         */
        private const val RETRY_INTERVAL = 20
        /**
         * 验证码的长度:6
         */
        private const val VERIFICATION_CODE_LENGTH = 6

        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent, userInfo: UserInfo): StepTwoFragment {
            return StepTwoFragment(fragmentContent, userInfo)
        }
    }
}
