/*
 * Holds a phone-verification result and turns it into a UserInfo for one-click login, with the
 * token wrapped in VerifyBean(2, token) and the phone used as the user name.
 */
package com.renlara.sdk.function.mobtech.bean

import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.bean.VerifyBean
import com.renlara.sdk.utils.Util

import java.io.Serializable

/**
 * @desc: 校验返回bean
 */
data class MobTelBean(
    var isValid: Int = 0,
    var phone: String? = null,
    var oneClickLoginToken: String? = null
) : Serializable {
    fun transform(): UserInfo {
        val userInfo = UserInfo()
        userInfo.verifyBean = VerifyBean(2, oneClickLoginToken)
        userInfo.userName = phone
        // The password comes from Util.genRandom(8), and pwd is given that same value, so the two
        // fields always match.
        userInfo.password = Util.genRandom(8)
        userInfo.pwd = userInfo.password
        // one-click login account type
        userInfo.accountType = 14
        return userInfo
    }
}
