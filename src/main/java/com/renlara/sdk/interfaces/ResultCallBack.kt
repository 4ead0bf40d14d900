/*
 * Single callback whose result, code and message all have defaults.
 */
package com.renlara.sdk.interfaces

interface ResultCallBack : SDKCallBack {
    fun onResult(result: Any? = null, code: Int = 0, message: String? = null)
}
