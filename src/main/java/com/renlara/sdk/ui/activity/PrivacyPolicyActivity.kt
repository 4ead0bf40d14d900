/*
 * Shows a full-screen privacy policy prompt that the user must accept or leave. A caller starts it
 * through newInstance, which stores a callback in the companion object and launches the activity
 * with custom transitions. onCreate then lays out the HTML text and two buttons. Accepting runs
 * the stored callback and finishes the activity. Declining opens a confirmation dialog whose
 * confirm button ends the whole process, and the back key is ignored, so these buttons are the
 * only ways out.
 */
package com.renlara.sdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.renlara.sdk.R
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.ui.dialog.TipsDialog
import com.renlara.sdk.utils.OnMultiTouchListener
import com.renlara.sdk.utils.OrientationUtil
import com.renlara.sdk.utils.TextViewShowHtmlUtil
import kotlin.system.exitProcess

/**
 * 隐私政策弹窗
 */
class PrivacyPolicyActivity : Activity() {
    private var htmlTextView: TextView? = null
    private var btnPositive: Button? = null
    private var btnNegative: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OrientationUtil.setOrientation(this)
        setContentView(R.layout.cg_dialog_policy_tip)

        //全屏显示
        fullScreen(this)

        htmlTextView = findViewById<View>(ResourceIdUtils.getId("tv_html")) as TextView
        // Adds 1 pixel and a 1.5 multiplier to each line's height, so a 20px line becomes 20 × 1.5
        // + 1 = 31px.
        htmlTextView!!.setLineSpacing(1f, 1.5f)
        // LinkMovementMethod lets links in the rendered HTML respond to taps; without it they are
        // shown but do nothing.
        htmlTextView!!.movementMethod = LinkMovementMethod.getInstance()

        btnPositive = findViewById<View>(ResourceIdUtils.getId("btn_positive")) as Button
        // On accept, the stored callback runs before finish, so the caller carries on while this
        // activity closes.
        btnPositive!!.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(view: View?) {
                resultCallBack()
                finish()
            }
        })

        btnNegative = findViewById<View>(ResourceIdUtils.getId("btn_negative")) as Button
        btnNegative!!.setOnTouchListener(object : OnMultiTouchListener() {
            override fun onTouchClick(view: View?) {
                showConfirmDialog()
            }
        })

        @Suppress("DEPRECATION") val text = ResourceUtil.getString(
            this,
            "txt_policy_tips"
        )
        TextViewShowHtmlUtil(this, htmlTextView!!).showProtocolTip(text)
    }

    /**
     * 弹出退出二次确认框
     */
    private fun showConfirmDialog() {
        TipsDialog.TipsDialogBuilder(this)
            .setTitle(
                resources.getString(
                    ResourceIdUtils.getStringId("txt_policy_confirm_title")
                )
            )
            .setMessage(
                resources.getString(
                    ResourceIdUtils.getStringId("txt_policy_confirm_content")
                )
            )
            .setCancel(
                resources.getString(
                    ResourceIdUtils.getStringId("txt_policy_cancel")
                ), null
            )
            .setConfirm(
                resources.getString(
                    ResourceIdUtils.getStringId("txt_policy_confirm")
                ),
                object : TipsDialog.DialogConfirmListener {
                    // Ends the entire process with status 0, not just this activity.
                    override fun btnConfirm() {
                        //强制退出
                        exitProcess(0)
                    }
                })
            .builder(TipsDialog.TYPE1)
            .show()
    }

    /**
     * 屏蔽返回键
     */
    override fun onBackPressed() {}

    /**
     * 全屏透明
     */
    private fun fullScreen(activity: Activity) {
        // Below API 19 nothing changes, API 19–20 gets a translucent status bar, and API 21 and
        // later get a fully transparent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                val decorView = window.decorView
                // Content is laid out behind the status bar and stays stable when the system bars
                // change. Setting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor
                // to take effect.
                val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                decorView.systemUiVisibility = option
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                val window = activity.window
                val attributes = window.attributes
                // The new flag is ORed in so existing flags are kept, and the attributes are
                // written back so the window applies them.
                attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                window.attributes = attributes
            }
        }
    }

    companion object {

        /**
         * Holds the accept callback. It is assigned only in newInstance, so the activity depends
         * on being launched through that method before the positive button is pressed.
         */
        private lateinit var resultCallBack: () -> Unit

        fun newInstance(activity: Activity, callback: () -> Unit) {

            resultCallBack = callback

            val intent = Intent(activity, PrivacyPolicyActivity::class.java)
            activity.startActivity(intent)
            // Called right after startActivity so the enter and exit animations apply to this
            // launch; the animation ids are looked up by name.
            activity.overridePendingTransition(
                ResourceUtil.getAnimId(activity, "dialog_enter_anim"),
                ResourceUtil.getAnimId(activity, "dialog_exit_anim")
            )
        }
    }
}
