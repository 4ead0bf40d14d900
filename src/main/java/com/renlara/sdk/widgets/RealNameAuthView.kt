/*
 * Builds a real-name verification form with a name field, an ID-number field and a submit button.
 * Each field's underline background switches when the field gains or loses focus. Submit checks
 * the fields in order and stops at the first failure with a toast. Once every check passes, it
 * shows a confirmation dialog, and only confirming it calls
 * RealNameAuthViewClickListener.onRealNameAuth. A phrase in the description text becomes a link to
 * the cached clause URL, guarded against repeat taps.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.renlara.sdk.common.utils_base.utils.IdcardUtil
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.ui.dialog.TipsDialog
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

/**
 * des:实名认证
 */
class RealNameAuthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var realNameLayout: LinearLayout
    private lateinit var realNameEditText: ClearEditText
    private lateinit var identityEditText: ClearEditText
    private lateinit var btnSubmit: View

    private var realNameAuthViewClickListener: RealNameAuthViewClickListener? = null
    /**
     * This holds the time in milliseconds of the last accepted tap on the description link. It
     * starts at 0, so the first tap always passes.
     */
    private var lastClickTime: Long = 0

    fun setRealNameAuthViewClickListener(realNameAuthViewClickListener: RealNameAuthViewClickListener) {
        this.realNameAuthViewClickListener = realNameAuthViewClickListener
    }

    init {
        inflate(context, ResourceIdUtils.getLayoutId("cg_view_real_name_auth"), this)
        //实名认证描述
        setRealNameAuthDescribeClick()

        realNameLayout = findViewById(ResourceIdUtils.getId("realNameLayout"))
        // The name row starts with the selected underline, which matches setFocusable(true).
        realNameLayout.setBackgroundResource(ResourceIdUtils.getDrawableId("cg_shape_et_underline_selected"))

        realNameEditText = findViewById(ResourceIdUtils.getId("txt_real_name"))
        realNameEditText.onFocusChangeListener =
            OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    realNameLayout.setBackgroundResource(ResourceIdUtils.getDrawableId("cg_shape_et_underline_selected"))
                } else {
                    realNameLayout.setBackgroundResource(ResourceIdUtils.getDrawableId("cg_shape_et_underline_unselected"))
                }
            }

        val identityLayout = findViewById<LinearLayout>(ResourceIdUtils.getId("identityLayout"))
        identityEditText = findViewById(ResourceIdUtils.getId("txt_identity"))
        identityEditText.onFocusChangeListener =
            OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    identityLayout.setBackgroundResource(ResourceIdUtils.getDrawableId("cg_shape_et_underline_selected"))
                } else {
                    identityLayout.setBackgroundResource(ResourceIdUtils.getDrawableId("cg_shape_et_underline_unselected"))
                }
            }

        btnSubmit = findViewById(ResourceIdUtils.getId("btn_submit"))
        // Submit is handled through onTouchClick of OnMultiTouchListener rather than through a
        // click listener.
        btnSubmit.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(v: View) {
                showSubmitDialog()
            }
        })
        // If looking up the scroll view throws, the error is only printed and the rest of the form
        // still works.
        try {
            val sv: NestedScrollView? = findViewById(ResourceIdUtils.getId("nestedScrollView"))
            sv?.overScrollMode = View.OVER_SCROLL_NEVER
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Focus is sent to the name field and its underline is updated. super is never called, so this
     * layout's own focusable flag stays unchanged.
     */
    override fun setFocusable(focusable: Boolean) {
        realNameEditText.isFocusable = focusable
        realNameEditText.isFocusableInTouchMode = focusable
        if (focusable) {
            realNameEditText.requestFocus()
        } else {
            realNameEditText.clearFocus()
        }
        val drawableName =
            if (focusable) "cg_shape_et_underline_selected" else "cg_shape_et_underline_unselected"
        realNameLayout.setBackgroundResource(ResourceIdUtils.getDrawableId(drawableName))
    }

    /**
     * For example, a valid name with an empty ID field gets past both name checks and stops with
     * the ID-empty toast, so no dialog appears.
     */
    private fun showSubmitDialog() {
        val realName = realNameEditText.text?.toString()
        if (realName.isNullOrEmpty()) {
            Toasts.show("真实姓名不能为空")
            return
        }
        if (!Util.isLegalName(realName)) {
            Toasts.show("姓名为两位及以上中文")
            return
        }
        val identity = identityEditText.text?.toString()
        if (identity.isNullOrEmpty()) {
            Toasts.show("身份证不能为空")
            return
        }
        if (!IdcardUtil.isIdcard(identity)) {
            Toasts.show("身份证号不合法")
            return
        }

        // The dialog repeats both values so they can be checked. Cancel has no action. Confirm
        // sends the already-checked values to the listener.
        TipsDialog.TipsDialogBuilder(context)
            .setMessage(
                """
               身份证号: $identity         
               姓名：$realName
                """.trimIndent()
            )
            .setCancel("返回重填", null)
            .setConfirm("确认提交") {
                realNameAuthViewClickListener?.onRealNameAuth(realName, identity)
            }.builder().show()
    }

    private fun setRealNameAuthDescribeClick() {
        val authDescribeTextView: TextView = findViewById(ResourceIdUtils.getId("tv_real_name_auth_describe"))
        val spannableString = SpannableString(authDescribeTextView.text)
        //协议链接字体颜色
        val linkColorId = ResourceIdUtils.getColorId("cg_color_auth_real_name_agreement")

        // 防沉迷
        val clickableCusPrivacy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val curTime = System.currentTimeMillis()
                // This compares in milliseconds. After a tap accepted at 5000, a tap at 5600 is
                // dropped, since 600 is below 1000. A tap at 6100 passes and becomes the new
                // lastClickTime. Dropped taps don't move the window.
                if (curTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    return
                }
                lastClickTime = curTime
                // Unlike AgreementView, the URL is read again on every accepted tap, so later
                // changes to the cache are seen.
                val clauseUrl = BaseCache.getInstance().get("clause_url","").toString()
                realNameAuthViewClickListener?.onAuthDescribeClick(clauseUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, linkColorId)
                ds.isUnderlineText = false
            }
        }
        val cusPrivacy = "《国家新闻出版署关于防止未成年人沉迷网络游戏工作的通知》"
        if (!TextUtils.isEmpty(cusPrivacy)) {
            // indexOf returns -1 when the phrase isn't in the layout text, and setSpan then
            // throws. The description must therefore contain the phrase exactly.
            val privacy1Index = spannableString.indexOf(cusPrivacy)
            spannableString.setSpan(
                clickableCusPrivacy,
                privacy1Index,
                privacy1Index + cusPrivacy.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, linkColorId)),
                privacy1Index,
                privacy1Index + cusPrivacy.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        authDescribeTextView.text = spannableString
        // LinkMovementMethod is needed for the ClickableSpan to get taps.
        authDescribeTextView.movementMethod = LinkMovementMethod.getInstance()

    }

    companion object {
        /**防沉迷按钮两次点击的间隔时间*/
        private const val MIN_CLICK_DELAY_TIME = 1000
    }

}
