/*
 * Says which dialog UI to show, and carries its optional web info, user info, result callback and
 * auto-login flag.
 */
package com.renlara.sdk.ui

import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.interfaces.ResultCallBack
import com.renlara.sdk.ui.content.WebInfo

import java.io.Serializable

class DialogType(
    var uiType: UIType
) : Serializable {
    var webInfo: WebInfo? = null
    var userInfo: UserInfo? = null
    var resultCallBack: ResultCallBack? = null
    var isAutoLogin = false

    enum class UIType {
        ONE_CLICK_LOGIN, LOGIN, PERSONAL_CENTER, WEB, PAY, AUTH
    }
}
