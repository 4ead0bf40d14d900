/*
 * Converts dp to pixels, rounding to nearest: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, which
 * truncates to 5.
 */
package com.renlara.sdk.common.utils_base.utils

import android.content.Context

object DimensionUtil {

    @JvmStatic
    fun dip2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
