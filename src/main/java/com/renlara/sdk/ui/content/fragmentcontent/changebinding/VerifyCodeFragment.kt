/*
 * Verifies the user's current phone as one step of changing the bound phone. It shows the masked
 * number, sends an SMS code on request and then blocks resending for a countdown. It checks the
 * typed code and passes the result to ChangeBindingFragment before moving on to the new-phone
 * step. Touches on the send label and the next button both end in onTouchClick. The countdown runs
 * on a background thread that shares the time field and writes to the label only through UiThread.
 */
package com.renlara.sdk.ui.content.fragmentcontent.changebinding

import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_base.utils.UiThread
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.config.StaticConfig
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.verifycode.CheckCodeBean
import com.renlara.sdk.function.account.task.verifycode.CheckVerifyCodeTask2
import com.renlara.sdk.function.account.task.verifycode.SendVerifyCodeTask2
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.ClearEditText
import com.renlara.sdk.widgets.VerifyCodeInfo

class VerifyCodeFragment : SDKFragment {
    /**
     * If this is null, or its userName or telephone is null, onTouchClick returns early, so
     * neither sending nor checking a code happens.
     */
    private val userInfo: UserInfo?
    private val requestId: String

    /**
     * 下一步按钮
     */
    private lateinit var btnNext: View

    /**
     * 还剩 xx s 发送
     */
    private lateinit var sendCodeTextView: TextView

    /**
     * 验证码输入
     */
    private lateinit var verifyCodeEditorView: ClearEditText

    /**
     * 外边框 背景
     */
    private lateinit var verifyCodeLayout: RelativeLayout

    /**
     * 默认 20s
     */
    private var time = StaticConfig.RETRY_INTERVAL

    /**
     * Private, so instances come only from newInstance.
     */
    private constructor(
        userInfo: UserInfo?,
        requestId: String,
        fragmentContent: SDKFragmentDialogContent,
        innerFragment: SDKInnerFragment,
    ) : super(fragmentContent, innerFragment) {
        this.userInfo = userInfo
        this.requestId = requestId
    }


    override fun getTitle(): String {
        return resources.getString(ResourceIdUtils.getStringId("txt_change_binging"))
    }

    override fun onCreateView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(
            ResourceIdUtils.getLayoutId("cg_fragment_change_binging_verify_code"), null
        )
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        this.setPhoneTips()
        this.verifyCodeLayout = findViewById(ResourceIdUtils.getId("verifyCodeLayout"))
        // Starts with the selected underline background.
        verifyCodeLayout.setBackgroundResource(
            ResourceIdUtils.getDrawableId("cg_shape_et_underline_selected")
        )

        verifyCodeEditorView = findViewById(ResourceIdUtils.getId("txt_verify_code"))
        // Input is capped at VERIFICATION_CODE_LENGTH, so the length check in checkVerifyCode
        // mostly catches codes that are too short.
        verifyCodeEditorView.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(StaticConfig.VERIFICATION_CODE_LENGTH)
        )
        verifyCodeEditorView.inputType = InputType.TYPE_CLASS_NUMBER
        verifyCodeEditorView.imeOptions = EditorInfo.IME_ACTION_DONE
        verifyCodeEditorView.setShowClearIcon(true)
        verifyCodeEditorView.isFocusable = true
        verifyCodeEditorView.isFocusableInTouchMode = true
        verifyCodeEditorView.requestFocus()
        sendCodeTextView = findViewById(ResourceIdUtils.getId("txt_send_code"))
        // The fragment itself is the touch listener; onTouchClick below tells the views apart by
        // comparing against these fields.
        sendCodeTextView.setOnTouchListener(this)

        btnNext = findViewById(ResourceIdUtils.getId("btn_next"))
        btnNext.setOnTouchListener(this)


    }

    override fun onRefresh() {
        super.onRefresh()

    }

    override fun onTouchClick(view: View?) {
        super.onTouchClick(view)
        // Both branches need the user name and phone, so a missing value stops handling for every
        // view.
        val userName = userInfo?.userName ?: return
        val telephone = userInfo.telephone ?: return

        when (view) {
            sendCodeTextView -> {
                // The countdown starts only once the server reports success, so a failed send
                // leaves the label enabled for another try.
                SendVerifyCodeTask2(
                    userName,
                    telephone,
                    this.requestId,
                    LoadingDialog(context),
                    object : IBaseCallBack<Any?> {

                        override fun onSuccess(data: Any?) {
                            countDown()
                            Toasts.show(ResourceIdUtils.getStringId("txt_send_verify_code_success"))

                        }

                        override fun onFailure(code: Int, message: String?) {
                            Toasts.show(Util.getErrorMessage(context, code, message))
                        }

                    }).execute()
            }
            btnNext -> {
                this.checkVerifyCode(userName, telephone)
            }
            else -> {

            }
        }


    }

    private fun setPhoneTips() {
        val tvPhoneTips = findViewById<TextView>(ResourceIdUtils.getId("txt_phone_tips"))
        val phone = userInfo?.telephone
        val maskedPhone = Util.maskPhone(phone)
        //绑定手机号提示
        val spannableString = SpannableString(
            resources.getString(ResourceIdUtils.getStringId("txt_binding_phone"), maskedPhone)
        )
        //前景色
        val colorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context, ResourceIdUtils.getColorId("cg_color_safe_telephone_select")
            )
        )
        // Colours the text from character index 7 to the end; text inserted at the end of the span
        // also takes the colour.
        spannableString.setSpan(colorSpan, 7, spannableString.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tvPhoneTips.text = spannableString
    }

    /**
     * 倒计时
     */
    private fun countDown() {
        // Runs on its own thread and decrements the shared time field. Starting from 20, the label
        // shows 19, 18, … 0 at one-second steps, then the retry text.
        Thread {
            // Post-decrement: the test uses the old value, so the loop runs once per starting
            // second and leaves time at -1 on exit.
            while (time-- > 0) {
                val text = resources.getString(
                    ResourceIdUtils.getStringId("txt_receive_message_count_down"),
                    time
                )
                upDateTvCountDown(text, false)
                try {
                    // An interruption is only logged, so the loop continues and that second is
                    // shortened.
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    LogUtils.e(e.message)
                }
            }
            val text =
                resources.getString(ResourceIdUtils.getStringId("txt_send_verification_code_retry"))
            // Turns the label back on so the user can request a new code.
            upDateTvCountDown(text, true)
            // Resets the counter so the next successful send counts the full interval again.
            time = StaticConfig.RETRY_INTERVAL
        }.start()
    }

    /**
     * Called from the countdown thread. The label is updated inside the posted runnable rather
     * than directly on that thread.
     */
    private fun upDateTvCountDown(text: String, enable: Boolean) {
        UiThread.run(object : Runnable {
            override fun run() {
                sendCodeTextView.text = text
                // Kept false while counting so the send label ignores input until the interval
                // ends.
                sendCodeTextView.isEnabled = enable
            }
        })
    }

    /***
     * 检测验证码
     */
    private fun checkVerifyCode(userName: String, telephone: String) {
        val verifyCode: String? = verifyCodeEditorView.text?.toString()
        // Empty input shows the "enter code" hint and makes no request.
        if (verifyCode.isNullOrEmpty()) {
            Toasts.show(
                resources.getString(ResourceIdUtils.getStringId("txt_hint_verification_code"))
            )
            return
        }
        // Wrong length shows a check message and makes no request.
        if (verifyCode.length != StaticConfig.VERIFICATION_CODE_LENGTH) {
            Toasts.show(
                resources.getString(ResourceIdUtils.getStringId("txt_check_verification_code"))
            )
            return
        }

        // The server checks the code against requestId. Only on success does the flow advance.
        CheckVerifyCodeTask2(userName, verifyCode, requestId,
            LoadingDialog(context), object : IBaseCallBack<CheckCodeBean?> {
                override fun onSuccess(data: CheckCodeBean?) {
                    (innerFragment as ChangeBindingFragment).run {
                        setResultId(data?.uuid.toString())
                        setVerifyCodeInfo(
                            VerifyCodeInfo(
                                telephone,
                                verifyCode
                            )
                        )
                    }
                    // Moves to the new-phone step only after the result is stored, so the next
                    // step can read it.
                    processInnerFragment(ChangeBindingFragment.STEP_NEW_PHONE)
                }

                override fun onFailure(code: Int, message: String?) {
                    // Logs the code and message, then shows a message built from them; the user
                    // stays on this step.
                    LogUtils.e("code：$code,message:$message")
                    Toasts.show(Util.getErrorMessage(context, code, message))
                }

            }).execute()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            userInfo: UserInfo?,
            requestId: String,
            fragmentContent: SDKFragmentDialogContent,
            innerFragment: SDKInnerFragment
        ): VerifyCodeFragment {
            // The only way to build this fragment, since the constructor is private.
            return VerifyCodeFragment(userInfo, requestId, fragmentContent, innerFragment)
        }
    }
}
