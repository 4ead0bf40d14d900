/*
 * Runs a Runnable on the main thread, either inline or by posting it to the main looper.
 */
package com.renlara.sdk.common.utils_base.utils

import android.os.Handler
import android.os.Looper

object UiThread {
    /**
     * Bound to the main looper, so every posted Runnable executes on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** 在主线程执行：已在主线程时立即执行，否则投递到主线程 */
    @JvmStatic
    fun run(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else handler.post(runnable)
    }
}
