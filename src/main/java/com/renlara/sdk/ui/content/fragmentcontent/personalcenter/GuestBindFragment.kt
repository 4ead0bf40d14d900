/*
 * Hosts the guest upgrade as an inner page stack whose indexes are the BindAccountType values,
 * starting on REGISTER. Both pages are AccountUpdateFragment in the matching mode, sharing the
 * current login info and the caller's callBack.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.view.View
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.base.fragmemt.SDKInnerFragment
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.AccountUpdateFragment
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.BindAccountType

/**
 * 游客绑定：注册新账号 / 绑定手机两页（内部页栈），结果（升级后的账号或取消）交给 callBack
 */
class GuestBindFragment private constructor(
    fragmentContent: SDKFragmentDialogContent,
    private val callBack: ResultCallBack
) : SDKInnerFragment(fragmentContent) {

    override fun onCreate(view: View?) {
        super.onCreate(view)
        clearTaskAndProcess(BindAccountType.REGISTER.index)
    }

    override fun createFragment(index: Int): SDKFragment? {
        // Maps a page index back to its mode, e.g. 1 to BINDING; any other index gets no page.
        val type = BindAccountType.values().firstOrNull { it.index == index } ?: return null
        return AccountUpdateFragment.newInstance(type, AccountManager.loginInfo, callBack, content, this)
    }

    companion object {
        @JvmStatic
        fun newInstance(fragmentContent: SDKFragmentDialogContent, callBack: ResultCallBack): GuestBindFragment =
            GuestBindFragment(fragmentContent, callBack)
    }
}
