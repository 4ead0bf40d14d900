/*
 * A phone-number and verification-code form built on RelativeLayout: it inflates its layout by
 * resource name, configures both fields with length limits, input types and focus underlines, and
 * returns checked input through getVerifyCode. Tapping the send control checks the phone number
 * and passes it to the registered VerifyCodeViewClickListener. The host then calls countDown,
 * which either re-enables the control or runs a timer on a background thread that posts each label
 * change through UiThread. The arrow opens a drop-down of accounts stored in UserDBManager:
 * picking one fills the phone field, and removing one deletes it from the database. The time
 * counter and the isPopupShowing flag carry state between these calls.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_base.utils.UiThread
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.db.UserDBManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

class VerifyCodeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Caps what the phone field accepts; the format check in getVerifyCode and sendVerifyCode
         * is done by Util.isPhoneRule, not by this length.
         */
        private const val PHONE_NUMBER_LENGTH = 11
        /**
         * Used both as the input cap and as the exact length getVerifyCode requires, so a
         * five-digit code is rejected with the check toast.
         */
        private const val VERIFICATION_CODE_LENGTH = 6
        /**
         * Seconds in one countdown and the value time is reset to after each run.
         */
        private const val RETRY_INTERVAL = 20
    }
    /**
     * 手机号
     */
    private lateinit var phoneEditText: ClearEditText
    /**
     * 展开
     */
    private lateinit var selectLayout: View
    /**
     * 验证码
     */
    private lateinit var verifyCodeEditText: ClearEditText
    /**
     * 发送验证码
     */
    private lateinit var sendVerifyCodeTextView: TextView
    /**
     * Remaining countdown seconds, read and written by the countdown thread started in countDown.
     */
    private var time = RETRY_INTERVAL

    private lateinit var phoneLayout: RelativeLayout
    /**
     * Handed to SpinnerPopWindow once and then refilled in place on every open, so the popup keeps
     * pointing at the same list.
     */
    private var dataList: MutableList<UserInfo> = ArrayList()

    /**
     * Lets the same arrow tap open or close the popup; an item pick, a removal and the dismiss
     * listener all set it back to false.
     */
    private var isPopupShowing = false

    /**
     * Created on the first arrow tap and reused on later taps.
     */
    private var mSpinnerPopWindow: SpinnerPopWindow? = null

    private var verifyCodeViewListener: VerifyCodeViewClickListener? = null

    init {
        gravity = Gravity.CENTER
        // The layout is inflated into this view, so the findViewById calls below resolve its
        // children by the names given to ResourceIdUtils.
        inflate(context, ResourceIdUtils.getLayoutId("cg_view_verify_code"), this)

        phoneLayout = findViewById(ResourceIdUtils.getId("phoneLayout"))
        // 手机号
        phoneEditText = findViewById(ResourceIdUtils.getId("txt_phone"))
        phoneEditText.setHint(phoneEditText.resources.getString(ResourceIdUtils.getStringId("txt_hint_phone")))
        phoneEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(PHONE_NUMBER_LENGTH))
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE)
        phoneEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        // The underline is drawn on the surrounding phoneLayout, so focus swaps that container's
        // background, not the field's own.
        phoneEditText.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    phoneLayout.setBackgroundResource(ResourceIdUtils.getDrawableId("cg_shape_et_underline_selected"))
                } else {
                    phoneLayout.setBackgroundResource(ResourceIdUtils.getDrawableId("cg_shape_et_underline_unselected"))
                }
            }

        }
        // 展开账号列表
        selectLayout = findViewById(ResourceIdUtils.getId("image_acc_select"))
        // Anchored to phoneLayout so the drop-down opens under the whole phone row.
        selectLayout.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(view: View) {
                showPopWindow(context, phoneLayout)
            }
        })

        val verifyCodeLayout = findViewById<RelativeLayout>(ResourceIdUtils.getId("verifyCodeLayout"))

        //验证码
        verifyCodeEditText = findViewById(ResourceIdUtils.getId("txt_verify_code"))
        verifyCodeEditText.setHint(verifyCodeEditText.resources.getString(ResourceIdUtils.getStringId("txt_hint_verification_code")))
        verifyCodeEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(VERIFICATION_CODE_LENGTH))
        verifyCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_NORMAL)
        verifyCodeEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Same underline swap as the phone field, applied to verifyCodeLayout.
        verifyCodeEditText.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    verifyCodeLayout.setBackgroundResource(ResourceIdUtils.getDrawableId("cg_shape_et_underline_selected"))
                } else {
                    verifyCodeLayout.setBackgroundResource(ResourceIdUtils.getDrawableId("cg_shape_et_underline_unselected"))
                }
            }
        }

        // 发送验证码
        sendVerifyCodeTextView = findViewById(ResourceIdUtils.getId("txt_send_code"))
        sendVerifyCodeTextView.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(view: View) {
                sendVerifyCode()
            }
        })
    }

    /**
     * The flag is applied to the phone field rather than to this layout, and the underline is set
     * directly so it matches the requested state.
     */
    override fun setFocusable(focusable: Boolean) {
        phoneEditText.isFocusable = focusable
        phoneEditText.isFocusableInTouchMode = focusable
        if (focusable) {
            phoneEditText.requestFocus()
        } else {
            phoneEditText.clearFocus()
        }
        val resourceName = if (focusable) "cg_shape_et_underline_selected" else "cg_shape_et_underline_unselected"
        phoneLayout.setBackgroundResource(ResourceIdUtils.getDrawableId(resourceName))

    }

    fun hideMoreView() {
        // INVISIBLE keeps the arrow's space, so the phone row does not shift.
        selectLayout.visibility = View.INVISIBLE
    }

    fun setVerifyCodeViewClickListener(listener: VerifyCodeViewClickListener) {
        verifyCodeViewListener = listener
    }

    /**
     * 获取手机号和验证码
     *
     * @return 手机号和验证码，校验不通过时为 null
     */
    fun getVerifyCode(): VerifyCodeInfo? {
        // Checks run in a fixed order and stop at the first failure, showing one toast: empty
        // phone, bad phone format, empty code, wrong code length.
        val phoneNumber: String? = phoneEditText.text?.toString()
        if (phoneNumber.isNullOrEmpty()) {
            Toasts.show(resources.getString(ResourceIdUtils.getStringId("txt_hint_phone")))
            return null
        }
        if (!Util.isPhoneRule(phoneNumber)) {
            Toasts.show(resources.getString(ResourceIdUtils.getStringId("txt_check_phone")))
            return null
        }
        val verifyCode = verifyCodeEditText.text?.toString()
        if (verifyCode.isNullOrEmpty()) {
            Toasts.show(resources.getString(ResourceIdUtils.getStringId("txt_hint_verification_code")))
            return null
        }
        // For example "12345" has length 5, which is not 6, so this returns null after the check
        // toast.
        if (verifyCode.length != VERIFICATION_CODE_LENGTH) {
            Toasts.show(resources.getString(ResourceIdUtils.getStringId("txt_check_verification_code")))
            return null
        }
        return VerifyCodeInfo(phoneNumber, verifyCode)
    }

    /**
     * 设置手机号和验证码
     */
    fun setVerifyCode(verifyCode: VerifyCodeInfo?) {
        // A null argument leaves both fields unchanged.
        if (verifyCode == null) {
            return
        }
        setValueAndSelection(phoneEditText, verifyCode.phoneNumber)
        setValueAndSelection(verifyCodeEditText, verifyCode.verifyCode)
    }

    /**
     * 验证码倒计时
     *
     * @param isFailed 为 true 时直接启用发送按钮，否则开始倒计时
     */
    fun countDown(isFailed: Boolean) {
        when (isFailed) {
            // This only re-enables the control; it does not stop a countdown thread that is
            // already running.
            true -> sendVerifyCodeTextView.isEnabled = true
            false -> Thread(Runnable {
                // Post-decrement: starting at 20, the first pass tests 20 and shows 19, the last
                // tests 1 and shows 0, so the label counts 19 down to 0 over about 20 seconds.
                while (time-- > 0) {
                    val countDownTime = resources.getString(ResourceIdUtils.getStringId("txt_receive_message_count_down"), time)
                    // The control stays disabled for the whole countdown.
                    upDateTvCountDown(countDownTime, false)
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        LogUtils.e(e.message)
                    }

                }
                val countDownTime = resources.getString(ResourceIdUtils.getStringId("txt_send_verification_code_retry"))
                // After the loop the retry text is shown and the control is enabled again.
                upDateTvCountDown(countDownTime, true)
                // The last failed loop test leaves time at -1, so it must be reset before the next
                // countdown.
                time = RETRY_INTERVAL
            }).start()
        }
    }

    /**
     * 发送验证码
     */
    private fun sendVerifyCode() {
        // Uses the same two phone checks as getVerifyCode; the code field is not checked because
        // no code has been sent yet.
        val phoneNumber: String? = phoneEditText.text?.toString()
        if (phoneNumber.isNullOrEmpty()) {
            Toasts.show(resources.getString(ResourceIdUtils.getStringId("txt_hint_phone")))
            return
        }
        if (!Util.isPhoneRule(phoneNumber)) {
            Toasts.show(resources.getString(ResourceIdUtils.getStringId("txt_check_phone")))
            return
        }
        // With no listener registered, a tap does nothing after the checks pass.
        if (verifyCodeViewListener != null) {
            verifyCodeViewListener!!.sendVerifyCode(phoneNumber)
        }
    }

    /**
     * 更新倒计时按钮内容
     *
     * @param text     按钮内容
     * @param isEnable 按钮是否可用
     */
    private fun upDateTvCountDown(text: String, isEnable: Boolean) {
        // This is called from the countdown thread, so both view changes go through UiThread.run
        // together.
        UiThread.run { sendVerifyCodeTextView.text = text;sendVerifyCodeTextView.isEnabled = isEnable }
    }

    /**
     * 设置文本内容并置于文本末尾
     */
    private fun setValueAndSelection(editText: EditText, text: String?) {
        // Empty text keeps the field's current content; an account picked with a code of ""
        // therefore leaves any typed code in place.
        if (text.isNullOrEmpty()) {
            return
        }
        editText.setText(text)
        // Puts the cursor after the last character of the new text.
        editText.setSelection(text.length)
    }

    private fun clearInput() {
        phoneEditText.setText(null)
        verifyCodeEditText.setText(null)
    }

    private fun showPopWindow(context: Context, anchor: View) {
        // The list is rebuilt from the database on every tap, so accounts stored since the last
        // open appear.
        dataList.clear()
        // 只显示账号类型为 8 或 12 的账号
        dataList.addAll(UserDBManager.getInstance().queryAllUser().filter {
            it.accountType == 8 || it.accountType == 12
        })
        // Caps the list at three accounts, in place, so that the popup shows the same list.
        if (dataList.size > 3) dataList.subList(3, dataList.size).clear()

        if (mSpinnerPopWindow == null) {
            // The click listener and the removal listener are bound only when the popup is first
            // created.
            mSpinnerPopWindow = SpinnerPopWindow(context, dataList, AdapterView.OnItemClickListener { parent, view, position, id ->
                mSpinnerPopWindow?.dismiss()
                isPopupShowing = false
                // Fills only the phone field with the picked account's userName; the empty code is
                // skipped by setValueAndSelection.
                setVerifyCode(VerifyCodeInfo(dataList[position].userName!!, ""))
            }, object : SpinnerPopWindow.RemoveUserInfoListener {
                override fun removeUserInfoSuccess(index: Int, dataList: MutableList<UserInfo>?) {
                    // index refers to the list passed in by the popup; the account is deleted from
                    // the database first and then removed from that list.
                    if (dataList != null && dataList.size > 0) {
                        UserDBManager.getInstance().deleteUser(dataList[index])
                        dataList.removeAt(index)
                        isPopupShowing = false
                        // The first remaining account fills the phone field, or both fields are
                        // cleared once none are left.
                        if (dataList.size > 0) {
                            setVerifyCode(VerifyCodeInfo(dataList[0].userName!!, ""))
                        } else {
                            clearInput()
                        }
                    }

                }
            }).apply {
                // Resets isPopupShowing when the popup closes by any route, for example an outside tap, so
                // the next arrow tap opens it instead of closing an already hidden popup.
                setOnDismissListener(PopupWindow.OnDismissListener {
                    isPopupShowing = false
                })
            }
        }

        // The same arrow toggles the popup open and shut.
        if (isPopupShowing) {
            isPopupShowing = false
            mSpinnerPopWindow?.dismiss()
        } else {
            isPopupShowing = true
            mSpinnerPopWindow?.showAsDropDown(anchor)
        }
    }
}
