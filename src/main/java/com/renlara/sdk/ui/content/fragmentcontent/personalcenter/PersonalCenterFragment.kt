/*
 * Builds the personal-center page shown inside an SDK dialog, where the user sees their account
 * name and device ID and reaches sub-pages such as order history, guest binding, password change,
 * security settings and real-name verification. onCreate looks up the views and registers this
 * fragment as the touch listener, then calls onRefresh. onRefresh reads the current login info and
 * BaseCache switches to decide which entries are visible and tappable. onTouchClick compares the
 * touched view with the stored fields and opens the matching sub-page through proceeFragment with
 * a PersonalCenterContent index. userInfo is the state these methods share, and onRefresh replaces
 * it on each call.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.renlara.sdk.common.utils_base.utils.DeviceUtil
import com.renlara.sdk.common.utils_base.utils.DimensionUtil
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.CallBackHelper
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.PersonalCenterContent
import com.renlara.sdk.ui.dialog.TipsDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

/**
 * 个人中心
 */
class PersonalCenterFragment private constructor(fragmentContent: SDKFragmentDialogContent) : SDKFragment(fragmentContent) {
    private lateinit var accountTextView: TextView
    private lateinit var deviceTextView: TextView
    private lateinit var safeWarnTextView: TextView
    private lateinit var safeSetTitleTextView: TextView
    private lateinit var authWarnTextView: TextView
    private lateinit var authTitleTextView: TextView

    private lateinit var btnCopy: View
    private lateinit var btnGuestSwitch: View
    private lateinit var btnCheckCharge: View

    /**
     * Replaced on every onRefresh. Null when no login info exists, and every userType check then
     * fails.
     */
    private var userInfo: UserInfo? = null

    /**
     * The drawable is given an explicit 10dp by 10dp box because setCompoundDrawables draws it
     * using the bounds already set on it. It is built while the object is constructed, so context
     * must already be usable then.
     */
    private val drawable: Drawable? =
         ContextCompat.getDrawable(context, ResourceIdUtils.getDrawableId("cg_img_warning_safe"))?.also {
            it.setBounds(0, 0, DimensionUtil.dip2px(context, 10), DimensionUtil.dip2px(context, 10))
        }

    /**
     * Three colors resolved once at construction: gray for the done state, the main color for
     * highlighted titles, and red for warnings.
     */
    private val grayColor: Int = ContextCompat.getColor(context, ResourceUtil.getColorId(context, "cg_color_setting_unseated_tips"))
    private val mainColor: Int = ContextCompat.getColor(context, ResourceUtil.getColorId(context, "cg_color_main_color"))
    private val redColor: Int = ContextCompat.getColor(context, ResourceUtil.getColorId(context, "cg_color_red"))

    private lateinit var changePasswordLayout: View //修改密码
    private lateinit var guestBindLayout: View //游客绑定
    private lateinit var safeSettingLayout: View  //安全设置
    private lateinit var authLayout:View

    override fun getTitle(): String =
        resources.getString(ResourceIdUtils.getStringId("txt_personal_center"))

    override fun onCreateView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(ResourceIdUtils.getLayoutId("cg_fragment_personal_center"), null)
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        accountTextView = findViewById(ResourceIdUtils.getId("tv_account"))
        deviceTextView = findViewById(ResourceIdUtils.getId("tv_device"))
        // The Android ID shown here is the text the copy button puts on the clipboard.
        deviceTextView.text = DeviceUtil.getAndroidId(context)

        //复制按钮
        btnCopy = findViewById(ResourceIdUtils.getId("btn_copy"))
        // Each entry registers this fragment as its touch listener, and onTouchClick tells them
        // apart by comparing object identity.
        btnCopy.setOnTouchListener(this)
        //切换账号
        btnGuestSwitch = findViewById(ResourceIdUtils.getId("btn_visitor_switch"))
        btnGuestSwitch.setOnTouchListener(this)
        //充值记录
        btnCheckCharge = findViewById(ResourceIdUtils.getId("btn_check_charge"))
        btnCheckCharge.setOnTouchListener(this)
        //游客绑定
        guestBindLayout = findViewById(ResourceIdUtils.getId("layout_guest_bind"))
        guestBindLayout.setOnTouchListener(this)

        //修改密码
        changePasswordLayout = findViewById(ResourceIdUtils.getId("layout_change_psw"))
        changePasswordLayout.setOnTouchListener(this)

        //安全设置
        safeSettingLayout = findViewById(ResourceIdUtils.getId("layout_safe_set"))
        // No touch listener is set on the security-settings or auth entries here. setSafeWarnText
        // and setRealNameAuthWarnText attach or remove it depending on binding and verification
        // state.
        authLayout = findViewById(ResourceIdUtils.getId("layout_real_name_auth"))
        safeWarnTextView = findViewById(ResourceIdUtils.getId("txt_safe_warn"))
        safeSetTitleTextView = findViewById(ResourceIdUtils.getId("safe_set_title_tv"))

        authWarnTextView = findViewById(ResourceIdUtils.getId("txt_auth_warn"))
        authTitleTextView = findViewById(ResourceIdUtils.getId("tv_auth_title"))

        // A failure while looking up or configuring the scroll view is printed and ignored, so
        // setup still reaches onRefresh.
        try {
            val nestedScrollView: NestedScrollView? = findViewById(ResourceIdUtils.getId("nestedScrollView"))
            nestedScrollView?.overScrollMode = View.OVER_SCROLL_NEVER
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The first refresh fills in the views that were just bound.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        //账号信息
        userInfo = AccountManager.loginInfo
        accountTextView.text = userInfo?.userName

        //是否有修改密码入口
        if (userInfo?.userType == 1) {
            guestBindLayout.visibility = View.GONE
            changePasswordLayout.visibility = View.VISIBLE
            safeSettingLayout.visibility = View.VISIBLE
            setSafeWarnText()
        } else {
            guestBindLayout.visibility = View.VISIBLE
            changePasswordLayout.visibility = View.GONE
            safeSettingLayout.visibility = View.GONE
        }

        //实名认证信息
        setRealNameAuthWarnText()

        // Each cache switch defaults to true, so a missing key keeps the entry. When the switch is
        // true, the entry is only made visible for userType 1 and otherwise keeps its earlier
        // state. For example, userType 0 with the flag true leaves the password entry GONE. When
        // the switch is false, the entry is hidden for every user.
        val changePasswordShow = BaseCache.getInstance().get("is_change_password_flag", true)
        if (changePasswordShow) {
            if (userInfo?.userType == 1) {
                changePasswordLayout.visibility = View.VISIBLE
            }
        } else {
            changePasswordLayout.visibility = View.GONE
        }

        val safeSettingShow = BaseCache.getInstance().get("is_safe_setting_flag", true)
        if (safeSettingShow) {
            if (userInfo?.userType == 1) {
                safeSettingLayout.visibility = View.VISIBLE
            }
        } else {
            safeSettingLayout.visibility = View.GONE
        }

        // The order-history button depends only on its switch and not on the account type.
        val chargeShow = BaseCache.getInstance().get("is_charge_history_flag", true)
        if (chargeShow) {
            btnCheckCharge.visibility = View.VISIBLE
        } else {
            btnCheckCharge.visibility = View.GONE
        }
    }

    override fun onTouchClick(v: View?) {
        if (v == btnCopy) { //复制设备码
            Util.copy(context, deviceTextView.text.toString())
        } else if (v == btnGuestSwitch) { //游客账号切换
            guestAccountSwitch()
        } else if (v == btnCheckCharge) { //充值记录
            proceeFragment(PersonalCenterContent.INDEX_HISTORY_ORDER_LIST)
        } else if (v == guestBindLayout) { //游客绑定
            proceeFragment(PersonalCenterContent.INDEX_GUEST_BIND)
        } else if (v == changePasswordLayout) { //修改密码
            // Changing the password requires a bound phone number. A null or empty telephone shows
            // a toast instead of opening the page.
            if (userInfo?.telephone.isNullOrEmpty()) {
                Toasts.show(ResourceIdUtils.getStringId("txt_check_binding_state"))
            } else {
                proceeFragment(PersonalCenterContent.INDEX_CHANGE_PASSWORD)
            }
        } else if (v == safeSettingLayout) { //安全设置
            proceeFragment(PersonalCenterContent.INDEX_SAFE_SETTING)
        }else if(v == authLayout){  //实名认证
            proceeFragment(PersonalCenterContent.INDEX_REAL_NAME_AUTH)
        }
    }

    /**
     * 游客账号切换，按账号类型决定是否先弹出确认框
     */
    private fun guestAccountSwitch() {
        // Types 0 and 2 ask for confirmation first, each with its own message. Any other type,
        // including null, switches at once.
        when(userInfo?.userType){
            0 -> {
                TipsDialog.TipsDialogBuilder(context).setTitle(resources.getString(ResourceIdUtils.getStringId("txt_switch_account")))
                        .setMessage(resources.getString(ResourceIdUtils.getStringId("txt_tourist_update_tips")))
                        .setCancel(resources.getString(ResourceIdUtils.getStringId("txt_cancel_switch")), null)
                        .setConfirm(resources.getString(ResourceIdUtils.getStringId("txt_confirm_switch")), object : TipsDialog.DialogConfirmListener {
                            override fun btnConfirm() {
                                // The switch callback runs 500 ms later on the handler, while the
                                // dialog content is dismissed immediately, so the callback fires
                                // after the page has closed.
                                handler.postDelayed({
                                    CallBackHelper.switchSuccess()
                                }, 500)
                                content.dismiss()
                            }
                        }).builder().show()
            }
            2 -> {
                TipsDialog.TipsDialogBuilder(context).setTitle(resources.getString(ResourceIdUtils.getStringId("txt_switch_account")))
                        .setMessage(resources.getString(ResourceIdUtils.getStringId("txt_silence_update_tips")))
                        .setCancel(resources.getString(ResourceIdUtils.getStringId("txt_cancel_switch")), null)
                        .setConfirm(resources.getString(ResourceIdUtils.getStringId("txt_confirm_switch")), object : TipsDialog.DialogConfirmListener {
                            override fun btnConfirm() {
                                handler.postDelayed({
                                    CallBackHelper.switchSuccess()
                                }, 500)
                                content.dismiss()
                            }
                        }).builder().show()
            }
            else -> {
                handler.postDelayed({
                    CallBackHelper.switchSuccess()
                }, 500)
                content.dismiss()
            }
        }
    }

    /**
     * 设置安全绑定的信息
     */
    private fun setSafeWarnText() {
        //换绑手机号码开关(true：允许换绑)
        val phoneBinding = BaseCache.getInstance().get("is_rest_bind_contact_flag", false)
        // A phone counts as bound only when telephone is neither null nor empty.
        val isBind = !userInfo?.telephone.isNullOrEmpty()
        // The entry stays tappable when no phone is bound, or when rebinding is allowed (default
        // false). It is disabled only for a bound phone with rebinding off.
        if (!isBind || phoneBinding) { //未绑定或者是允许换绑
            safeSettingLayout.isClickable = true
            safeSettingLayout.isFocusable = true
            safeSettingLayout.isFocusableInTouchMode = true
            safeSettingLayout.setOnTouchListener(this)
        } else { //已绑定且不允许换绑
            safeSettingLayout.isClickable = false
            safeSettingLayout.isFocusable = false
            safeSettingLayout.isFocusableInTouchMode = false
            safeSettingLayout.setOnTouchListener(null)
        }

        // An unbound phone gets the main-color title, the warning icon and red warning text. A
        // bound phone shows gray text without an icon, with the masked number passed as a format
        // argument.
        if (!isBind) {
            safeSetTitleTextView.setTextColor(mainColor)
            safeWarnTextView.setCompoundDrawables(drawable, null, null, null)
            safeWarnTextView.setTextColor(redColor)
            safeWarnTextView.text = safeWarnTextView.resources.getString(ResourceUtil.getStringId(safeWarnTextView.context, "txt_warning_safe"))
        } else {
            safeWarnTextView.setCompoundDrawables(null, null, null, null)
            safeWarnTextView.setTextColor(grayColor)
            safeWarnTextView.text = safeWarnTextView.resources.getString(ResourceUtil.getStringId(safeWarnTextView.context, "txt_have_bind"), Util.maskPhone(userInfo?.telephone))
        }
    }

    /**
     * 设置实名认证信息
     */
    private fun setRealNameAuthWarnText(){
        //当且仅当is_certification_flag==true 才显示实名认证入口
        val isOpen = BaseCache.getInstance().get("is_certification_flag", false)
        // The auth entry is hidden unless the certification switch is true, and it defaults to
        // false. This method never sets the entry back to VISIBLE.
        if (!isOpen) {
            authLayout.visibility = View.GONE
            return
        }

        // Only verified == 200 counts as verified. Any other value, including a null userInfo,
        // leaves the entry tappable with the red warning.
        if(userInfo?.verified == 200){   //已认证
            authLayout.isClickable = false
            authLayout.isFocusable = false
            authLayout.isFocusableInTouchMode = false
            authLayout.setOnTouchListener(null)

            authWarnTextView.setCompoundDrawables(null, null, null, null)
            authWarnTextView.setTextColor(grayColor)
            authWarnTextView.text = authWarnTextView.resources.getString(ResourceUtil.getStringId(authWarnTextView.context, "txt_have_auth"))
        }else{  //未认证
            authLayout.isClickable = true
            authLayout.isFocusable = true
            authLayout.isFocusableInTouchMode = true
            authLayout.setOnTouchListener(this)

            authTitleTextView.setTextColor(mainColor)
            authWarnTextView.setCompoundDrawables(drawable, null, null, null)
            authWarnTextView.setTextColor(redColor)
            authWarnTextView.text = authWarnTextView.resources.getString(ResourceUtil.getStringId(authWarnTextView.context, "txt_warning_auth"))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent): PersonalCenterFragment = PersonalCenterFragment(fragmentContent)
    }
}
