package com.renlara.sdk.function.account.bean

import java.io.Serializable

/**
 * verifyType: 0 无/游客, 2 短信验证码或一键登录 token
 */
class VerifyBean(var verifyType: Int, var verifyCode: String?) : Serializable
