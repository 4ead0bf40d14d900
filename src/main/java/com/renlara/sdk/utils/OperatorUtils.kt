/*
 * Sorts the SIM's operator code, the MCC+MNC string from TelephonyManager, into one of three fixed
 * groups or 0.
 */
package com.renlara.sdk.utils

import android.content.Context
import android.telephony.TelephonyManager
import com.renlara.sdk.common.utils_business.cache.BaseCache

object OperatorUtils {

    /** SIM 卡运营商：1 中国移动，2 中国联通，3 中国电信，0 未知/无卡 */
    @JvmStatic
    fun getCellularOperatorType(): Int {
        // A missing service, a null code or any exception becomes an empty string, which falls to
        // 0.
        val operator = try {
            val tm = BaseCache.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            tm?.simOperator ?: ""
        } catch (e: Exception) {
            ""
        }
        return when (operator) {
            "46000", "46002", "46004", "46007", "46008" -> 1
            "46001", "46006", "46009" -> 2
            "46003", "46005", "46011" -> 3
            else -> 0
        }
    }
}
