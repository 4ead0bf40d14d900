/*
 * Declares the callbacks a login reports through: success with an account, failure, or cancel.
 */
package com.renlara.sdk.function.account.callback

import com.renlara.sdk.function.account.bean.AccountBean

interface LoginCallback {

    fun onComplete(accountBean: AccountBean)

    fun onFailure(code: Int, message: String)

    fun onCancel()

}
