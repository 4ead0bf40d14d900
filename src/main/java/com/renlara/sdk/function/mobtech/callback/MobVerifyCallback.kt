/*
 * Verification outcome: a MobTelBean on success, a code and message on failure, or onOtherLogin.
 */
package com.renlara.sdk.function.mobtech.callback

import com.renlara.sdk.function.mobtech.bean.MobTelBean

interface MobVerifyCallback {
    fun onComplete(mobTelBean: MobTelBean?)
    fun onFailure(code: Int, message: String?)
    fun onOtherLogin()
}
