/*
 * Answers two network questions from the application Context in BaseCache. Each answer turns any
 * exception into a neutral value ("" or false).
 */
package com.renlara.sdk.common.utils_base.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.renlara.sdk.common.utils_business.cache.BaseCache

object NetWorkUtil {

    /** 网络运营商 MCC+MNC（如 46000），取不到时用 SIM 运营商，都没有时为 "" */
    @JvmStatic
    fun getNetOperator(): String = try {
        val tm = BaseCache.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        tm?.networkOperator.takeUnless { it.isNullOrEmpty() } ?: tm?.simOperator ?: ""
    } catch (e: Exception) {
        ""
    }

    @JvmStatic
    fun isWifiConnect(): Boolean = try {
        val cm = BaseCache.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val caps = cm?.getNetworkCapabilities(cm.activeNetwork)
        // Comparing with true maps a null manager, no active network or missing capabilities to
        // false.
        caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    } catch (e: Exception) {
        false
    }
}
