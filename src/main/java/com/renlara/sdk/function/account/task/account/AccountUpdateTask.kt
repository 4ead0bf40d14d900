/*
 * Builds the signed request that upgrades a visitor account: the visitor's name, token and id are
 * sent with the new telephone, password and verification data. The bind type comes from the user
 * type and the chosen bind mode. The base task performs the call; this class supplies the
 * parameters and the relative path, and returns true from isCustomResult.
 */
package com.renlara.sdk.function.account.task.account

import android.app.Dialog

import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.NetWorkUtil
import com.renlara.sdk.common.utils_business.ReadProperties
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.BindAccountType

/**
 * 游客账号升级为普通账号
 */
class AccountUpdateTask(private val userInfo: UserInfo, private var bindAccountType: BindAccountType, dialog: Dialog?, callBack: IBaseCallBack<AccountBean>?) : BaseNetTask<AccountBean>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("bindType", getBindType())
            put("verifyType", userInfo.verifyBean.verifyType)
            put("verifyCode", userInfo.verifyBean.verifyCode)
            // The current userName is sent as visitorUserName, while telephone fills both userName
            // and telephone.
            put("visitorUserName", userInfo.userName)
            put("sdkLoginToken", userInfo.sdkLoginToken)
            put("userId", userInfo.userId)
            put("userName", userInfo.telephone)
            put("password", userInfo.pwd)
            put("telephone", userInfo.telephone)
            put("userChannel", 0)
            put("isp", NetWorkUtil.getNetOperator())
            put("report", ReadProperties.getProperties("game_id.properties"))
        }
        // sign is called only after every put, on the finished map.
        sign(params)
        return params
    }

    // 按用户类型和绑定方式确定绑定类型，未知用户类型为 -1
    private fun getBindType(): Int {
        return when (userInfo.userType) {
            // userType 0 gives 0 for REGISTER and 1 for any other bind type; userType 2 gives 2 or
            // 3 in the same way.
            0 -> if (bindAccountType == BindAccountType.REGISTER) 0 else 1
            2 -> if (bindAccountType == BindAccountType.REGISTER) 2 else 3
            else -> -1
        }
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/visitor/account/upgrade"
    }

    override fun isCustomResult(): Boolean {
        return true
    }

}
