/*
 * Reads device and app identity values (a device identifier, maker and model, package name and
 * version name) from the application Context held in BaseCache. Every lookup returns a String and
 * falls back to an empty string or the Android id instead of failing.
 */
package com.renlara.sdk.common.utils_base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.renlara.sdk.common.utils_business.cache.BaseCache

object DeviceUtil {

    /**
     * Read from BaseCache on each access, so BaseCache.setContext must have run before any method
     * here that uses it.
     */
    private val context: Context
        get() = BaseCache.getInstance().context

    @JvmStatic
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** IMEI；无权限或系统不允许时用 Android id 代替 */
    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getImei(): String {
        // Any exception, for example a missing phone permission or a restricted device, skips to
        // the Android id fallback.
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val imei = tm?.imei
            // An empty IMEI is treated like a missing one and falls through to the Android id.
            if (!imei.isNullOrEmpty()) return imei
        } catch (e: Exception) {
            // Logged through LogUtils.d, so the reason shows up only when debug logging is on.
            LogUtils.d("getImei: ${e.message}")
        }
        return getAndroidId(context)
    }

    @JvmStatic
    fun getDeviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    @JvmStatic
    fun getPackageName(): String = context.packageName

    /** 应用版本名 */
    @JvmStatic
    fun getVersion(): String = try {
        // A null versionName, or a failed package lookup caught below, both yield "".
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
