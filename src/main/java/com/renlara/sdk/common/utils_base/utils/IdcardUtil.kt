/*
 * Validates an 18-character ID number in four steps: shape, a two-digit prefix from a fixed set, a
 * real non-future birth date, and a weighted check character. The birth-date step is also public
 * on its own.
 */
package com.renlara.sdk.common.utils_base.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 18 位居民身份证号校验：地区码、真实出生日期、校验码
 */
object IdcardUtil {
    /**
     * One weight for each of the first 17 digits, matched by position in the weighted sum.
     */
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    /**
     * Indexed by the weighted sum modulo 11, so positions 0 to 10 each map to one expected final
     * character.
     */
    private const val CHECK_CODES = "10X98765432"
    private val PROVINCES = setOf(11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42, 43, 44, 45,
        46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82)

    @JvmStatic
    fun isIdcard(idCard: String?): Boolean {
        // Trimming and uppercasing let " 1234...x " pass the checks below, and null returns false.
        val id = idCard?.trim()?.uppercase(Locale.US) ?: return false
        // Exactly 17 digits followed by a digit or X; any other length or character fails here.
        if (!id.matches(Regex("\\d{17}[\\dX]"))) return false
        // The substring is all digits after the regex check, so toInt cannot throw.
        if (id.substring(0, 2).toInt() !in PROVINCES) return false
        if (getBirthDate(id) == null) return false
        // Example: if the weighted sum is 200, then 200 % 11 = 2 and CHECK_CODES[2] is 'X', so the
        // last character must be X.
        val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
        return CHECK_CODES[sum % 11] == id[17]
    }

    /** 出生日期（第 7-14 位），不是真实日期或晚于今天时为 null */
    @JvmStatic
    fun getBirthDate(id: String): Date? {
        // Non-lenient parsing rejects impossible dates such as 20230230 instead of rolling them
        // into March.
        val format = SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }
        return try {
            val date = format.parse(id.substring(6, 14)) ?: return null
            // Years before 1900 and dates later than the current time are both rejected.
            if (date.after(Date()) || id.substring(6, 10).toInt() < 1900) null else date
        } catch (e: ParseException) {
            null
        }
    }
}
