/*
 * Formats the current local time as a fourteen-digit string, using Locale.US so the digits stay
 * ASCII whatever the device locale.
 */
package com.renlara.sdk.common.utils_base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /** 当前时间，如 20240131235959（可用于文件名） */
    @JvmStatic
    fun getCurrentTimeFormat(): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
}
