/*
 * Shows a dialog page that hosts the real-name authentication fragment for the given user name.
 * initView finds its header view and sets it up. A cached flag picks the right-hand button: when
 * the flag is unset or false, a close button reports a cancel to the caller and dismisses the
 * page. createFragment builds the fragment with a callback wrapper, and fragmentLayout names the
 * container it goes into.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.fragmentcontent.personalcenter.RealNameAuthFragment
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.widgets.HeaderView

class RealNameAuthContent private constructor(activity: Activity, private val userName: String, private val callBack: ResultCallBack?)
    : SDKFragmentDialogContent(activity) {

    private lateinit var headerView: HeaderView

    override fun createView(): Int {
        // The layout is looked up by resource name at runtime, so renaming the layout file breaks
        // this lookup without a compile error.
        return ResourceUtil.getLayoutId(activity, "cg_dialog_real_name_auth")
    }

    override fun initView() {
        headerView = findViewById(ResourceUtil.getId(activity, "headerView")) as HeaderView

        headerView.setTitle(activity.resources.getString(ResourceIdUtils.getStringId("txt_real_name_auth")))
        headerView.setLeftType(HeaderView.LeftType.DEFAULT)
        // The flag defaults to false when it is not cached. When it is true, no right-side click
        // listener is set, so the header gives no cancel path.
        val isForce: Boolean = BaseCache.getInstance().get("is_certification_skip_flag",false)
        if(isForce){
            headerView.setRightType(HeaderView.RightType.DEFAULT)
        }else{
            headerView.setRightType(HeaderView.RightType.CLOSE)
            headerView.setOnRightViewClick(object :HeaderView.RightViewClickLisenter{
                override fun onClick(view: View?) {
                    Toasts.show(ResourceIdUtils.getStringId("verify_id_cancel"))
                    // Cancellation is reported as result -1 with code -1, which callers can tell
                    // apart from fragment results.
                    callBack?.onResult(-1, -1, "取消")
                    dismiss()
                }
            })
        }
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        clearTaskAndProcess(0)
    }

    override fun onTouchClick(view: View) {

    }

    override fun fragmentLayout(): Int {
        // Returns a view id, not a layout id: the container that receives the fragment.
        return ResourceUtil.getId(activity, "fragment_real_name_auth")
    }

    override fun createFragment(index: Int): SDKFragment? {
        // Forwards every fragment result unchanged to the caller's callBack, then closes the page,
        // except after a refusal (a null result), so that the user can submit again or close it.
        val resultCallBack = object : ResultCallBack {
            override fun onResult(result: Any?, code: Int, message: String?) {
                callBack?.onResult(result, code, message)
                if (result != null) dismiss()
            }
        }
        return RealNameAuthFragment.newInstance(this,userName,resultCallBack)
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, userName: String,callBack: ResultCallBack? = null): RealNameAuthContent {
            return RealNameAuthContent(activity, userName, callBack)
        }
    }
}
