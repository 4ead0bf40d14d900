/*
 * Shows a non-cancelable agreement prompt for silent login whose cancel and confirm buttons each
 * dismiss the dialog before notifying DialogListener. onCreate inflates the layout, wires the
 * buttons in initView and then turns two fixed character ranges of the message text into links
 * that hand the cached clause URL to the listener.
 */
package com.renlara.sdk.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.utils.OnMultiTouchListener

class SilenceLoginAgreementDialog(context: Context, val dialogListener: DialogListener) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both calls sit inside window?.run, so a null window skips the transparent background and
        // also setCancelable(false), which here resolves to the dialog's own method.
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            setCancelable(false)
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        setContentView(inflater.inflate(ResourceUtil.getLayoutId(context, "cg_dialog_silence_login_agreement"), null))
        initView()
        // Must follow setContentView, because it looks up tv_message in the inflated layout.
        setUserAgreementClick()
    }

    private fun initView() {
        // Each button dismisses first and then calls its listener method; OnMultiTouchListener
        // delivers the touch to onTouchClick.
        findViewById<Button>(ResourceUtil.getId(context, "btn_cancel")).setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(view: View) {
                dismiss()
                dialogListener.btnCancel()
            }
        })
        findViewById<Button>(ResourceUtil.getId(context, "btn_confirm")).setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(view: View) {
                dismiss()
                dialogListener.btnConfirm()
            }
        })
    }

    private fun setUserAgreementClick() {
        // Read once when the dialog is created; a missing entry yields the default given here,
        // which is passed to onUserAgreementClick unchanged.
        val clauseUrl: String = BaseCache.getInstance().get("clause_url", "").toString()
        val messageTextView: TextView = findViewById(ResourceUtil.getId(context, "tv_message"))
        val spannable = SpannableString(messageTextView.text)
        val linkColorId: Int = ResourceIdUtils.getColorId("cg_color_agreement_privacy")
        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, linkColorId))
        // Ranges are end-exclusive: characters 17 to 22 and 24 to 29, six each, both opening the
        // same URL; setSpan throws if the message text has fewer than 30 characters.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialogListener.onUserAgreementClick(clauseUrl)
            }

            // Paints the link in the agreement colour and removes the underline a ClickableSpan
            // draws by default.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, linkColorId)
                ds.isUnderlineText = false
            }
        }, 17, 23, Spannable.SPAN_MARK_POINT)
        spannable.setSpan(foregroundColorSpan, 17, 23, Spannable.SPAN_MARK_POINT)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialogListener.onUserAgreementClick(clauseUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, linkColorId)
                ds.isUnderlineText = false
            }
        }, 24, 30, Spannable.SPAN_MARK_POINT)
        spannable.setSpan(foregroundColorSpan, 24, 30, Spannable.SPAN_MARK_POINT)
        messageTextView.text = spannable
        // Without LinkMovementMethod, taps never reach the ClickableSpan onClick and the ranges
        // stay only coloured.
        messageTextView.movementMethod = LinkMovementMethod.getInstance()
    }
}
