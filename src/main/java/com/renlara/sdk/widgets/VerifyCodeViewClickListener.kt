package com.renlara.sdk.widgets

/**
 * Send tap of VerifyCodeView with a valid phone number. The implementer requests the code and
 * starts the view's countdown with countDown(false).
 */
interface VerifyCodeViewClickListener {
    fun sendVerifyCode(phoneNumber: String)
}
