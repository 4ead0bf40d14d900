/*
 * Writes to Android's log under a fixed default tag.
 */
package com.renlara.sdk.common.utils_base.utils

import android.util.Log

/**
 * 日志：d 只在 debug 打开时输出，e 总是输出
 */
object LogUtils {
    private const val TAG = "Road7SDK"

    /**
     * False by default, so d calls print nothing until a caller sets it true.
     */
    @JvmStatic
    var debug = false

    @JvmStatic
    fun d(msg: String?) = d(TAG, msg)

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        // A null tag falls back to TAG, and a null message is logged as the text "null".
        if (debug) Log.d(tag ?: TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(msg: String?) = e(TAG, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag ?: TAG, msg ?: "null")
    }
}
