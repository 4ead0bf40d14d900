/*
 * Shows short toasts with the application context from BaseCache, posted through UiThread.run;
 * null or empty text shows nothing.
 */
package com.renlara.sdk.utils

import android.widget.Toast
import android.annotation.StringRes
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_base.utils.UiThread
import com.renlara.sdk.common.utils_business.cache.BaseCache

object Toasts {

    @JvmStatic
    fun show(message: String?) {
        if (message.isNullOrEmpty()) return
        UiThread.run { Toast.makeText(BaseCache.getInstance().context, message, Toast.LENGTH_SHORT).show() }
    }

    /** 资源不存在（id 为 0）时只记日志 */
    @JvmStatic
    fun show(@StringRes resId: Int) {
        if (resId == 0) {
            LogUtils.e("Toasts: string resource not found")
            return
        }
        // The resolved string goes through the String overload, so an empty resource string is
        // dropped as well.
        show(BaseCache.getInstance().context.getString(resId))
    }
}
