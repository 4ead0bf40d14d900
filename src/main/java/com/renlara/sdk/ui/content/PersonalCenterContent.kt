/*
 * Runs the personal center as a dialog whose body switches between fragments picked by the INDEX_
 * constants, starting from INDEX_PERSONAL_CENTER in onCreate. Three of those fragments get a
 * ResultCallBack that updates AccountManager or logs in, sets personalCenterCode and returns to
 * the center page. The header's back button pops inside an SDKInnerFragment first, then this
 * dialog's own stack, and only then closes. Closing with either header button reports
 * personalCenterCode through CallBackHelper.personalCenterCall and dismisses. personalCenterCode
 * is state shared by all these callbacks, and the last callback to set it decides what is
 * reported.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.CallBackHelper
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.ui.content.fragmentcontent.changebinding.ChangeBindingFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.ChangePasswordFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.GuestBindFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.HistoryOrderListFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.PersonalCenterFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.RealNameAuthFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.SafeSettingFragment
import com.renlara.sdk.widgets.HeaderView

/**
 * 个人中心
 */
class PersonalCenterContent private constructor(activity: Activity) :
    SDKFragmentDialogContent(activity) {
    private lateinit var headerView: HeaderView
    /**
     * Read on first use. The !! throws if AccountManager.loginInfo is still null then.
     */
    private val userInfo: UserInfo by lazy { AccountManager.loginInfo!! }
    /**
     * Starts at 1. It becomes 3 after a phone is bound, 0 after real-name auth returns a result,
     * and 2 after a guest bind.
     */
    private var personalCenterCode:Int = 1

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_personal_center")
    }

    override fun initView() {
        headerView = findViewById(ResourceUtil.getId(activity, "headerView"))
        headerView.setLeftType(HeaderView.LeftType.BACK)
        headerView.setOnLeftViewClick( object : HeaderView.LeftViewClickLisenter{
            override fun onClick(it: View) {
                // Example: an inner fragment with taskSize 2 pops its own page. With inner size 1
                // and this dialog's taskSize 2, the dialog pops. With both at 1, the dialog
                // closes.
                if (currentFragment is SDKInnerFragment && (currentFragment as SDKInnerFragment).taskSize > 1) {
                    currentFragment?.backFragment()
                } else if (taskSize > 1) {
                    backFragment()

                }else{
                    callBackGame()
                }

            }

        })

        headerView.setRightType(HeaderView.RightType.CLOSE)
        headerView.setOnRightViewClick( object : HeaderView.RightViewClickLisenter{
            override fun onClick(it: View) {
                callBackGame()
            }

        })
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        clearTaskAndProcess(INDEX_PERSONAL_CENTER)
    }

    /**
     * Lets fragments set the header title. It throws if called before initView has assigned
     * headerView.
     */
    override fun changeTitleName(titleName: String?) {
        headerView.setTitle(titleName)

    }


    override fun fragmentLayout(): Int {
        return ResourceUtil.getId(activity, "fragment_personal_center")
    }

    /**
     * The INDEX_ constants are the keys here; an unlisted index yields null and no fragment.
     */
    override fun createFragment(index: Int): SDKFragment? {
        when (index) {
            INDEX_PERSONAL_CENTER -> {
                return PersonalCenterFragment.newInstance(
                    this
                )
            }

            INDEX_HISTORY_ORDER_LIST -> {
                return HistoryOrderListFragment.newInstance(
                    this
                )
            }

            INDEX_CHANGE_PASSWORD -> {
                return ChangePasswordFragment.newInstance(this)
            }

            INDEX_SAFE_SETTING -> {
                return getSafeSettingFragment()
            }

            INDEX_REAL_NAME_AUTH -> {
                return getRealNameAuthFragment()
            }

            INDEX_GUEST_BIND -> {
                return getGuestBindFragment()
            }

            else -> return null
        }
    }

    private fun getSafeSettingFragment(): SDKFragment {
        // A null or empty telephone means none is bound, so the bind screen opens with no number.
        // Otherwise the change-binding screen opens instead.
        if (userInfo.telephone.isNullOrEmpty()) {
            return SafeSettingFragment.newInstance(
                this,
                null, userInfo,object : ResultCallBack{
                    override fun onResult(result: Any?, code: Int, message: String?) {
                        // The result is cast to String. An empty string leaves AccountManager and
                        // the code unchanged, but the stack still returns to the center page.
                        if (result != null && (result as String).isNotEmpty()){
                            AccountManager.updateUserTelephone(result)
                            personalCenterCode = 3
                        }

                        clearTaskAndBack(INDEX_PERSONAL_CENTER)
                    }
                })
        } else {
            return ChangeBindingFragment.newInstance(this)
        }
    }

    private fun getRealNameAuthFragment():SDKFragment{
        return RealNameAuthFragment.newInstance(
            this, userInfo.userName, object : ResultCallBack {
                override fun onResult(result: Any?, code: Int, message: String?) {
                    if (result != null){
                        // The result is cast to Int, and any value above 0 sets the second flag: 1
                        // gives true, 0 gives false. The code becomes 0 whenever any result
                        // arrives.
                        AccountManager.updateUserAuthInfo(result as Int, result > 0)
                       personalCenterCode = 0
                    }
                    clearTaskAndProcess(INDEX_PERSONAL_CENTER)
                }
            })
    }

    private fun getGuestBindFragment():SDKFragment{
        return  GuestBindFragment.newInstance(this,
            object : ResultCallBack {
                override fun onResult(result: Any?, code: Int, message: String?) {
                    if (result != null) {
                        // The returned UserInfo goes through AccountTaskManager.loginSuccess with
                        // false as its second argument.
                        AccountTaskManager.loginSuccess(result as UserInfo, false)
                       personalCenterCode = 2
                    }
                    // This runs even when the result is null, so the center page reloads either
                    // way.
                    clearTaskAndProcess(INDEX_PERSONAL_CENTER)
                }
            })
    }

    /**
     * This is the shared exit for the close button and for back on the root page. The code is
     * reported before the dialog is dismissed.
     */
    private fun callBackGame(){
        CallBackHelper.personalCenterCall(personalCenterCode)
        dismiss()
    }
    companion object {
        /**
         * These values must stay distinct, because createFragment tells pages apart only by them.
         */
        const val INDEX_PERSONAL_CENTER = 1
        const val INDEX_HISTORY_ORDER_LIST = 2
        const val INDEX_CHANGE_PASSWORD = 3
        const val INDEX_SAFE_SETTING = 4
        const val INDEX_REAL_NAME_AUTH = 5
        const val INDEX_GUEST_BIND = 6

        @JvmStatic
        fun newInstance(activity: Activity): PersonalCenterContent {
            return PersonalCenterContent(activity)
        }
    }

}
