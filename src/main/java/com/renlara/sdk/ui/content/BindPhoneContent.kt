/*
 * Hosts a single SafeSettingFragment inside a dialog laid out by cg_dialog_bind_phone. onCreate
 * tells the base class to clear its fragment task and process index BIND_TELEPHONE. createFragment
 * maps that index to the fragment and passes on the telephone, user info and callback given to
 * newInstance. Any other index yields null.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.SafeSettingFragment

class BindPhoneContent private constructor(
    activity: Activity,
    telephone: String?,
    userInfo: UserInfo?,
    callBack: ResultCallBack

) : SDKFragmentDialogContent(
    activity
) {

    /**
     * telephone and userInfo may both be null and are forwarded unchanged to the fragment.
     */
    private val telephone: String? = telephone
    private val callBack: ResultCallBack
    private val userInfo: UserInfo? = userInfo


    init {
        this.callBack = callBack


    }

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_bind_phone")
    }

    /**
     * No views are wired here; this class sets up nothing beyond the fragment from createFragment.
     */
    override fun initView() {
    }


    override fun onCreate(view: View?) {
        super.onCreate(view)
        // super.onCreate runs first, so the base setup is done before the fragment is requested.
        clearTaskAndProcess(BIND_TELEPHONE)
    }

    override fun fragmentLayout(): Int {
        // This is a view id rather than a layout id: it names the container the fragment is placed
        // in.
        return ResourceUtil.getId(activity, "fragment_phone_bind")
    }

    override fun createFragment(index: Int): SDKFragment? {
        when (index) {
            BIND_TELEPHONE -> {
                // The dialog itself is passed as the fragment's host, together with the values
                // held in the fields.
                return SafeSettingFragment.newInstance(
                    this,
                    telephone, userInfo, callBack)
            }

            else -> return null
        }
    }


    companion object {
        /**
         * Only the value has to match between onCreate and createFragment.
         */
        private const val BIND_TELEPHONE: Int = 100

        @JvmStatic
        fun newInstance(
            activity: Activity, telephone: String?, userInfo: UserInfo?, callBack: ResultCallBack
        ): BindPhoneContent {
            return BindPhoneContent(activity, telephone, userInfo, callBack)
        }
    }
}
