/*
 * Hosts an account registration or binding form as a fragment inside a dialog content. onCreate
 * opens the register index. createFragment turns an index into an AccountUpdateFragment of the
 * matching BindAccountType and passes it this content along with the same userInfo and callBack.
 */
package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.AccountUpdateFragment
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.BindAccountType
import kotlin.jvm.JvmStatic

/**
 * 绑定手机页面
 */
class AccountUpdateContent(
    activity: Activity,
    private val userInfo: UserInfo?,
    private val callBack: ResultCallBack?
) : SDKFragmentDialogContent(activity) {

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, userInfo: UserInfo?, callBack: ResultCallBack?): AccountUpdateContent{
            return AccountUpdateContent(activity,userInfo,callBack)
        }
    }

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_bind_phone")
    }

    override fun initView() {
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        // Opens on the register page. The binding fragment is created only when BINDING's index is
        // asked for.
        clearTaskAndProcess(BindAccountType.REGISTER.index)
    }

    override fun fragmentLayout(): Int {
        return ResourceUtil.getId(activity, "fragment_phone_bind")
    }

    /**
     * 根据下标创建注册或绑定页面
     */
    override fun createFragment(index: Int): SDKFragment?{
        // Any index other than register or binding returns null, so no fragment is made for it.
        return if (index == BindAccountType.REGISTER.index) {
            AccountUpdateFragment.newInstance(BindAccountType.REGISTER, userInfo, callBack, this)
        } else if(index == BindAccountType.BINDING.index){
            AccountUpdateFragment.newInstance(BindAccountType.BINDING, userInfo, callBack,this)
        }else{
            null
        }
    }
}
