package com.renlara.sdk.widgets

/**
 * A phone number and the verification code entered for it.
 */
data class VerifyCodeInfo(val phoneNumber: String, val verifyCode: String)
