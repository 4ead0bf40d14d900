/*
 * Runs the waiting screen shown while a login or registration request is in progress, then walks
 * the user through the follow-up steps. onCreate fills in the account label and starts
 * AccountTaskManager.registerOrLogin. On success the loading view stays up for at least SHOW_TIME,
 * then a popup at the top of the window shows for another SHOW_TIME before the chain continues.
 * Guests (userType 0) may get a saved-credentials image and an upgrade offer, and account
 * registrations with a phone number get a binding dialog. Each branch leads to checkAuthState,
 * while failure or the switch button cancels the task and returns to a login page chosen by
 * loginType.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.renlara.sdk.common.utils_base.interfaces.CallBackListener
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.function.auth.RealNameAuthManager
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.ui.dialog.TipsDialog
import com.renlara.sdk.utils.SaveToImageUtil

class ProgressContent private constructor(activity: Activity , private val userInfo:UserInfo?):SDKDialogContent(activity){

    private lateinit var loadingLayout: View
    private lateinit var btn_switch: View
    /**
     * Set only by backLoginPage. showLoginSuccessView checks it, so a success posted with a delay
     * before the user left shows no popup.
     */
    private var cancel:Boolean=false

    /**
     * Holds the popup most recently shown, so the delayed dismiss in showSuccessPopupWindow can
     * close it.
     */
    var mPopWindow: PopupWindow? = null

    companion object {

        /**
         * 显示时间
         */
        private const val SHOW_TIME: Long = 2500

        @JvmStatic
        fun newInstance(activity: Activity,userInfo:UserInfo?): ProgressContent {
            return ProgressContent(activity,userInfo)
        }
    }

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_progress")
    }

    override fun initView() {
        loadingLayout = findViewById(ResourceUtil.getId(activity, "rel_dialog"))!!
        btn_switch=findViewById(ResourceUtil.getId(activity,"btn_next"))!!
        btn_switch.setOnTouchListener(this)
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        // With no userInfo, no request is sent and the screen stays in its loading state.
        if (null == userInfo)return
        val txtAccount=findViewById<View>(ResourceUtil.getId(activity,"txt_account")) as TextView
        // login type 1: guest
        if (AccountTaskManager.loginType == AccountTaskManager.LOGIN_TYPE_GUEST_REGISTER) {
            txtAccount.text = activity.resources.getString(ResourceIdUtils.getStringId("" +
                    "txt_guester"))
        }else{
            val txt_lable=findViewById<View>(ResourceIdUtils.getId("txt_account_lable"))
            txt_lable!!.visibility=View.VISIBLE
            txtAccount.text=userInfo.userName
        }
        // Used to pad the loading time up to SHOW_TIME. A reply after 1000 ms posts the success
        // view 1500 ms later, and a reply after 3000 ms shows it at once.
        val startTime = System.currentTimeMillis()
        AccountTaskManager.registerOrLogin(userInfo, object : CallBackListener<UserInfo> {
            override fun onSuccess(data: UserInfo) {
                val loadingTime: Long = System.currentTimeMillis() - startTime
                if (SHOW_TIME > loadingTime) {
                    view.postDelayed(Runnable { showLoginSuccessView(data) }, SHOW_TIME - loadingTime)
                } else {
                    showLoginSuccessView(data)
                }
            }

            override fun onFailure(code: Int, message: String?) {
                // Failure waits a fixed 500 ms before reporting and returning to the login page.
                view.postDelayed(Runnable { loginFailure(code, message) }, 500)
            }

        })
    }

    override fun onTouchClick(view: View?) {
        if (view==btn_switch){
            backLoginPage()
        }
    }

    internal fun showLoginSuccessView(data: UserInfo) {
        if (cancel) return
        // The callback runs only after the popup has been dismissed, SHOW_TIME after it appeared.
        showSuccessPopupWindow(data,fun (){
            if (data.userType==0){
                // Only a first login that came through guest registration saves the credentials
                // image before the upgrade offer; other guest logins go straight to the offer.
                if (data.firstLogin==1&&AccountTaskManager.loginType==AccountTaskManager.LOGIN_TYPE_GUEST_REGISTER){
                    saveGuestAccount(data,fun (){
                        showGuestUpdateDialog(data, fun(result: UserInfo) {
                            checkAuthState(result)
                        })
                    })
                }else{
                    showGuestUpdateDialog(data, fun(result: UserInfo) {
                        checkAuthState(result)
                    })
                }
            }else {
                // The phone number comes from the userInfo given to the constructor, not from the
                // data returned by the server.
                val telephone: String? = this.userInfo?.telephone
                if (AccountTaskManager.loginType == AccountTaskManager.LOGIN_TYPE_ACCOUNT_REGISTER
                        && !telephone.isNullOrEmpty()) {
                    showBindingPhoneDialog(data, telephone, fun(result: Any?) {
                        // A non-null result from the binding dialog replaces the telephone on the
                        // returned user before the auth check.
                        if (null!=result)data.telephone= result.toString()
                        checkAuthState(data)
                    })
                } else {
                    checkAuthState(data)
                }
            }
        })
    }

    private fun showSuccessPopupWindow(userInfo: UserInfo,callBack:()->Unit) {
        loadingLayout.visibility = View.GONE
        // The popup is built in a posted runnable, so it is created after the loading view has
        // been hidden. It is anchored to the activity's decor view at the top.
        loadingLayout.post {
            val popupView =
                LayoutInflater.from(activity).inflate(ResourceIdUtils.getLayoutId("cg_pop_login_success"), null)
            val accountTextView = popupView.findViewById<TextView>(ResourceUtil.getId(activity, "txt_user_name"))
            val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            accountTextView.text = userInfo.userName
            popupWindow.animationStyle = ResourceIdUtils.getStyleByName("PopupAnimation")
            val window = activity!!.window
            popupWindow.showAtLocation(window.decorView, Gravity.TOP, 0, 0)
            mPopWindow = popupWindow
            accountTextView.postDelayed(fun (){
                mPopWindow?.dismiss()
                callBack()
            },SHOW_TIME)
        }
    }

    internal fun saveGuestAccount(userInfo: UserInfo,callBack: () -> Unit) {
        // Writes the user name and password into an image, then shows a tip dialog. The chain
        // continues only when the confirm button is pressed.
        SaveToImageUtil.getInstance().saveToImage(activity,"账号：${userInfo.userName}","密码：${userInfo.password}")
        TipsDialog.TipsDialogBuilder(activity)
            .setTitle(ResourceUtil.getString(activity, "txt_warn"))
            .setMessage(ResourceUtil.getString(activity, "txt_save_img"))
            .setConfirm(ResourceUtil.getString(activity, "txt_i_known"), object : TipsDialog.DialogConfirmListener {
                override fun btnConfirm() {
                    callBack()
                }
            })
            .setShowTime(5)
            .builder()
            .show()
    }

    /**
     * Two dialogs in sequence: the tips content first, then, if accepted, the update content.
     * Either way callBack receives a user.
     */
    internal fun showGuestUpdateDialog(userInfo: UserInfo, callBack: (UserInfo) -> Unit) {

        val guestUpdateResultCallBack=object :ResultCallBack{
            override fun onResult(result: Any?, code: Int, message: String?) {
                // A null result from the update dialog falls back to the user passed in.
                callBack(result as UserInfo? ?: userInfo)
            }
        }

        val tipsResultCallBack=object :ResultCallBack{
            override fun onResult(result: Any?, code: Int, message: String?) {
                // Only a result of exactly true opens the update page. Any other value continues
                // with the unchanged user.
                if (result==true){
                    jumpToDialog(AccountUpdateContent.newInstance(activity, userInfo, guestUpdateResultCallBack))
                }else{
                    callBack(userInfo)
                }
            }
        }
        jumpToDialog(AccountUpdateTipsContent.newInstance(activity, userInfo, tipsResultCallBack))
    }

    internal fun showBindingPhoneDialog(userInfo: UserInfo, telephone: String?, callBack: (Any?) -> Unit) {
        jumpToDialog(BindPhoneContent.newInstance(activity, telephone,userInfo,object :ResultCallBack{
            override fun onResult(result: Any?, code: Int, message: String?) {
                callBack(result)
            }
        }))
    }

    /**
     * On success the login is reported and this content is dismissed. On failure only a log entry
     * is written.
     */
    internal fun checkAuthState(userInfo: UserInfo) {
        val success: (UserInfo) -> Unit = { result->
            loginSuccess(result)
        }
        val fail: (Int, String?) -> Unit = { code, message ->
            LogUtils.e("实名认证失败-----code："+code+",message:"+message)
        }
        RealNameAuthManager.checkRealNameAuth(activity,userInfo,success,fail)
    }

    /**
     * The login is reported to AccountTaskManager before this content is dismissed.
     */
    private fun loginSuccess(userInfo: UserInfo) {
        AccountTaskManager.loginSuccess(userInfo)
        dismiss()
    }

    internal fun loginFailure(code: Int, message: String?) {
        AccountTaskManager.loginFailure(code,message)
        backLoginPage()
    }

    /**
     * Shared by the switch button and the failure path. It stops the running task and sets cancel
     * so that a late success is ignored.
     */
    private fun backLoginPage() {
        AccountTaskManager.cancelTask()
        cancel=true
        // Account registration and account login return to their own pages. Any other login type,
        // including guest registration, goes to the phone login page.
        when(AccountTaskManager.loginType){
            AccountTaskManager.LOGIN_TYPE_ACCOUNT_REGISTER->{
                jumpToDialog(AccountRegisterContent.newInstance(activity,userInfo))
            }

            AccountTaskManager.LOGIN_TYPE_ACCOUNT_LOGIN->{
                jumpToDialog(AccountLoginContent.newInstance(activity,userInfo))
            }

            else->{
                jumpToDialog(PhoneLoginContent.newInstance(activity,userInfo))
            }
        }
    }
}
