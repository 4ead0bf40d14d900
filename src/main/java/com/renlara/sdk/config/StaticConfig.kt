package com.renlara.sdk.config

/**
 * Shared constants. RETRY_INTERVAL has no unit here; callers decide it.
 */
object StaticConfig {

    //访问协议 http https
    const val HTTP = "http"
    const val HTTPS = "https"
    //重试间隔
    const val RETRY_INTERVAL = 20
    //手机号码长度
    const val PHONE_NUMBER_LENGTH = 11
    //验证码长度
    const val VERIFICATION_CODE_LENGTH = 6
}
