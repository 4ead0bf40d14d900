/*
 * Replaces the one-key login page's default look with a centered dialog-style layout. onCreate
 * hides the inherited title and body, draws the window edge to edge and adds an inflated layout to
 * the container with an enter animation. onResume then binds that layout: it copies the masked
 * phone text, builds the clickable terms sentence, and forwards taps to the inherited login
 * button, agreement checkbox and switch-account text. Login goes ahead only when the custom
 * checkbox is ticked, and that choice is remembered in shared preferences. Order matters because
 * each stage reads lateinit views set by the stage before.
 */
package com.renlara.sdk.ui.content.adapter

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mob.MobSDK
import com.mob.secverify.ui.component.LoginAdapter
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_business.cache.SharePreferencesCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.ui.content.MessageType
import com.renlara.sdk.ui.content.WebInfo
import com.renlara.sdk.ui.content.WebMessageContent
import com.renlara.sdk.utils.OperatorUtils
import com.renlara.sdk.utils.Toasts

class MobLoginAdapter : LoginAdapter() {

    private var mOperator: String? = null
    private lateinit var tvOwnPhone: TextView
    /**
     * Assigned in onResume; checkUserAgreement reads checkBox, so it must not run before the first
     * onResume.
     */
    private lateinit var checkBox: CheckBox
    private lateinit var contentView: View
    private lateinit var vgContainer: LinearLayout
    /**
     * Chosen by buildSpanString from the operator type and read by the click handler at tap time;
     * keeps its previous value, null at first, when the type is not 1, 2 or 3.
     */
    private var url: String? = null

    override fun onCreate() {
        super.onCreate()
        LogUtils.e("当前屏幕是否是横屏:${activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE}")
        // init must come first because setImmTheme touches vgContainer, a lateinit that would
        // throw if still unset.
        init()
        setImmTheme()

        contentView =
            View.inflate(
                activity,
                ResourceUtil.getLayoutId(activity, "cg_adapter_mob_login"),
                null
            )
        // Wrap-content sizing plus the CENTER gravity below keeps the inflated layout centered
        // over the translucent container background.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        vgContainer.startAnimation(
            AnimationUtils
                .loadAnimation(
                    activity,
                    ResourceUtil.getAnimId(activity, "dialog_enter_anim")
                )
        )
        vgContainer.gravity = Gravity.CENTER
        vgContainer.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                ResourceIdUtils.getColorId("cg_color_translucent")
            )
        )
        vgContainer.addView(contentView, layoutParams)
    }


    private fun init() {
        // The cast throws ClassCastException if the inherited container is not a LinearLayout.
        vgContainer = containerView as LinearLayout
        mOperator = operatorName
        // Hiding these leaves only the custom layout added in onCreate visible.
        bodyView.visibility = View.GONE
        titlelayout.visibility = View.GONE
    }

    private fun setImmTheme() {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = Color.TRANSPARENT //设置状态栏颜色

            //状态栏字体设置为深色，SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 为SDK23增加
            if (Build.VERSION.SDK_INT >= 23) {
                // This assigns rather than ORs, so on API 23 and up the flags become fullscreen
                // layout plus dark status-bar icons, without LAYOUT_STABLE.
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }

        }
        vgContainer.fitsSystemWindows = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //适配刘海屏
            val attributes = activity.window.attributes
            // On API 28 and up, content may draw into the short-edge cutout area; reassigning
            // attributes below applies the change.
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            activity.window.attributes = attributes
        }
        activity.window.setBackgroundDrawableResource(
            ResourceUtil.getColorId(
                activity,
                "cg_color_gary"
            )
        )
    }

    private fun buildSpanString(): SpannableString {
        var mOpName = ""
        // The operator type is read once per branch test; each of 1, 2 and 3 picks its own terms
        // title and URL, and any other value leaves mOpName empty.
        if (OperatorUtils.getCellularOperatorType() == 1) {
            mOpName = "《中国移动认证服务条款》"
            url = "https://wap.cmpassport.com/resources/html/contract.html"
        } else if (OperatorUtils.getCellularOperatorType() == 2) {
            mOpName = "《中国联通认证服务条款》"
            url = "https://ms.zzx9.cn/html/oauth/protocol2.html"
        } else if (OperatorUtils.getCellularOperatorType() == 3) {
            mOpName = "《中国电信认证服务条款》"
            url =
                "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl="
        }
        val text = "请先阅读${mOpName}及《用户协议》和《隐私协议》"
        val cusPrivacy1 = "《用户协议》" //自有协议名字
        val cusPrivacy2 = "《隐私协议》" //自有协议名字
        val textColor = ContextCompat.getColor(
            MobSDK.getContext(),
            ResourceIdUtils.getColorId("cg_color_title")
        )
        val colorAgreementPrivacy = ContextCompat.getColor(
            MobSDK.getContext(),
            ResourceIdUtils.getColorId("cg_color_agreement_privacy")
        )
        val spanStr = SpannableString(text)
        // With an empty mOpName, indexOf("") returns 0, so the operator click and color spans
        // below cover zero characters.
        val start = text.indexOf(mOpName)
        // Base color for the whole sentence; the link-color spans below recolor the agreement
        // names inside it.
        spanStr.setSpan(ForegroundColorSpan(textColor), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(object : ClickableSpan() {
            // Overriding without calling super skips ClickableSpan's default link color and
            // underline, so the color comes only from the ForegroundColorSpan.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                gotoAgreementPage(url, "协议")
            }
        }, start, start + mOpName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(
            ForegroundColorSpan(colorAgreementPrivacy),
            start,
            start + mOpName.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Defaults to empty, in which case both custom agreement links do nothing on tap until
        // clause_url is cached.
        var clauseUrl: String? = BaseCache.getInstance()["clause_url", ""].toString()
        val title = activity.resources.getString(ResourceIdUtils.getStringId("txt_game_user_agreement"))



        // Both names are non-empty constants, so this block and the next always run.
        if (!TextUtils.isEmpty(cusPrivacy1)) { // 设置自定义协议点击响应
            val start1 = text.indexOf(cusPrivacy1)
            spanStr.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    gotoAgreementPage(clauseUrl, title)
                }
            }, start1, start1 + cusPrivacy1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanStr.setSpan(
                ForegroundColorSpan(colorAgreementPrivacy),
                start1,
                start1 + cusPrivacy1.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (!TextUtils.isEmpty(cusPrivacy2)) { // 设置自定义协议点击响应
            // Both custom names open the same page, using clauseUrl and the user-agreement title.
            val start2 = text.lastIndexOf(cusPrivacy2)
            spanStr.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    gotoAgreementPage(clauseUrl, title)
                }
            }, start2, start2 + cusPrivacy2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanStr.setSpan(
                ForegroundColorSpan(colorAgreementPrivacy),
                start2,
                start2 + cusPrivacy2.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        }


        return spanStr
    }

    /**
     * 跳转应用内协议浏览页面
     *
     * @param agreementUrl 协议地址
     * @param title        协议标题
     */
    private fun gotoAgreementPage(agreementUrl: String?, title: String?) {
        // A null or empty URL makes the tap a no-op; this covers an unmatched operator type and a
        // missing clause_url.
        if (TextUtils.isEmpty(agreementUrl)) return
        WebMessageContent.show(activity, WebInfo(agreementUrl, title, MessageType.AGREEMENT))
    }

    override fun onResume() {
        super.onResume()
        // Views are looked up and listeners rebound on every resume, so the terms text is rebuilt
        // with the current operator and cached URL each time the page returns.
        tvOwnPhone = contentView.findViewById(ResourceIdUtils.getId("sec_verify_page_one_key_login_phone"))
        tvOwnPhone.text = securityPhoneText.text
        val tvAgreement = contentView.findViewById<TextView>(ResourceIdUtils.getId("sec_verify_page_login_use_this_number"))
        tvAgreement.text = buildSpanString()
        // LinkMovementMethod highlights a touched span with highlightColor, so links show the
        // translucent color instead of the default selection tint.
        tvAgreement.highlightColor = ContextCompat.getColor(
            activity,
            ResourceIdUtils.getColorId("cg_color_translucent")
        )
        // Without this movement method, ClickableSpan taps are not delivered.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        contentView.findViewById<View>(ResourceIdUtils.getId("sec_verify_page_login_login_btn"))
            .setOnClickListener {
                // The inherited login button is only triggered after the agreement check passes.
                if (checkUserAgreement()) {
                    loginBtn.performClick()
                }
            }
        checkBox = contentView.findViewById(ResourceIdUtils.getId("sec_verify_page_one_key_login_checkbox"))
        // Restores the last accepted state and mirrors it into the inherited agreementCheckbox so
        // the base page sees the same value.
        val isCheckBoxChecked = SharePreferencesCache.getBoolean("is_selected_user_one_click_agreement", false)
        checkBox.setChecked(isCheckBoxChecked)
        agreementCheckbox.isChecked = isCheckBoxChecked
        // Every toggle of the custom box is copied to the inherited checkbox; setting checkBox to
        // its own new value changes nothing.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            checkBox.isChecked = isChecked
            agreementCheckbox.isChecked = isChecked
        }
        contentView.findViewById<View>(ResourceIdUtils.getId("sec_verify_page_one_key_login_other_tv"))
            .setOnClickListener {
                // Forwards the tap to the inherited switch-account text.
                switchAccText.performClick()
            }
    }

    override fun onDestroy() {
        // The exit animation is posted 500 ms later, while super.onDestroy runs at once, before it
        // starts.
        Handler(Looper.getMainLooper()).postDelayed({
            vgContainer.startAnimation(
                AnimationUtils.loadAnimation(
                    activity,
                    ResourceUtil.getAnimId(activity, "dialog_exit_anim")
                )
            )
        }, 500)
        super.onDestroy()
    }

    private fun checkUserAgreement(): Boolean {
        // Only true is ever written, so unticking later does not clear the saved preference.
        val checked = checkBox.isChecked
        if (checked) {
            SharePreferencesCache.putBoolean("is_selected_user_one_click_agreement", checked)
        } else {
            Toasts.show(ResourceIdUtils.getStringId("txt_read_user_agreement_check"))
        }
        return checked
    }
}
