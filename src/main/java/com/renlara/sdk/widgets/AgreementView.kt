/*
 * Shows a checkbox for accepting the user agreement, with two tappable links in the text beside
 * it. The checkbox starts from a flag saved in SharePreferencesCache. Tapping the surrounding
 * container flips the checkbox. Tapping either link passes the cached clause URL to the registered
 * AgreementViewListener. Callers use checkUserAgreement before going on: it saves acceptance or
 * shows a toast.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_business.cache.SharePreferencesCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.Toasts

/**
 * des:协议view
 */
class AgreementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var layoutCheck: FrameLayout
    private lateinit var tvAlreadyRead: TextView
    private lateinit var checkUserAgreementView: CheckBox

    /**
     * While this is null, taps on either link do nothing.
     */
    private var agreementViewListener: AgreementViewListener? = null

    init {
        inflate(context, ResourceIdUtils.getLayoutId("cg_view_agreement"), this)
        layoutCheck = findViewById(ResourceIdUtils.getId("layout_check"))
        tvAlreadyRead = findViewById(ResourceIdUtils.getId("tv_already_read"))
        checkUserAgreementView = findViewById(ResourceIdUtils.getId("checkbox"))

        // No change listener is attached, so restoring the saved state below fires no callback.
        checkUserAgreementView.setOnCheckedChangeListener(null)

        //默认是否选中
        val isSelectedAgreement =
            SharePreferencesCache.getBoolean("is_selected_user_agreement", false)
        // This is false until checkUserAgreement has once returned true.
        checkUserAgreementView.isChecked = isSelectedAgreement

        // Taps anywhere in the container toggle the box, not only taps on the box itself.
        layoutCheck.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(v: View) {
                checkUserAgreementView.isChecked = !checkUserAgreementView.isChecked
            }
        })

        setUserAgreementClick()
    }

    private fun setUserAgreementClick() {
        // The URL is read once, when the view is built, and both links send this same value.
        val clauseUrl = BaseCache.getInstance().get("clause_url","").toString()
        val spannableString = SpannableString(tvAlreadyRead.text)
        val linkColorId = ResourceIdUtils.getColorId("cg_color_agreement_privacy")
        val span1 = ForegroundColorSpan(ContextCompat.getColor(context, linkColorId))
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                agreementViewListener?.onUserAgreementClick(clauseUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, linkColorId)
                ds.isUnderlineText = false
            }
        }
        // The offsets are fixed positions in the layout's text, so that text must be at least 16
        // characters long or setSpan throws. With EXCLUSIVE_INCLUSIVE, text inserted at offset 9
        // becomes part of the link.
        spannableString.setSpan(clickableSpan1, 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(span1, 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                agreementViewListener?.onPrivacyAgreementClick(clauseUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, linkColorId)
                ds.isUnderlineText = false
            }
        }
        spannableString.setSpan(clickableSpan2, 12, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(span1, 12, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tvAlreadyRead.text = spannableString
        // Without LinkMovementMethod the TextView never passes taps on to the ClickableSpans.
        tvAlreadyRead.movementMethod = LinkMovementMethod.getInstance()
    }


    /**
     * This only writes the flag when the box is checked, so it can turn the saved default on but
     * never off.
     */
    fun checkUserAgreement(): Boolean {
        val isChecked = checkUserAgreementView.isChecked
        if (isChecked) {
            SharePreferencesCache.putBoolean("is_selected_user_agreement", isChecked)
        } else{
            // On failure nothing is stored, and the caller gets false.
            Toasts.show(ResourceIdUtils.getStringId("txt_read_user_agreement_check"))
        }
        return isChecked
    }

    fun setAgreementViewListener(agreementViewListener: AgreementViewListener?) {
        this.agreementViewListener = agreementViewListener
    }


}
