package com.renlara.sdk.function.account.task.verifycode

import java.io.Serializable

/**
 * 校验验证码返回的凭证，换绑手机时使用
 */
data class CheckCodeBean(var uuid: String? = null) : Serializable
