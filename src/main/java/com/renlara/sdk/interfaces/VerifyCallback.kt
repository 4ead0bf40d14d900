/*
 * A verification ends either in finish with an age or in fail with a code.
 */
package com.renlara.sdk.interfaces

/**
 * 实名认证结果
 */
interface VerifyCallback {
    fun finish(age: Int)

    fun fail(code: Int, message: String?)
}
