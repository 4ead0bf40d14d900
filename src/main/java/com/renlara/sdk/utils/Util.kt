/*
 * Shared helpers for the account screens: state checks read BaseCache and AccountManager, text
 * helpers mask, copy and look up messages, and validators match whole strings against fixed
 * patterns. Only the SecureRandom is kept between calls.
 */
package com.renlara.sdk.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.config.StaticConfig
import com.renlara.sdk.function.account.AccountManager
import java.security.SecureRandom

object Util {
    private const val RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    /** SDK 是否已初始化成功 */
    @JvmStatic
    fun checkInit(): Boolean = BaseCache.getInstance().get("is_init", false) == true

    @JvmStatic
    fun checkLogin(): Boolean = AccountManager.loginState

    /** 由字母和数字组成的随机串 */
    @JvmStatic
    fun genRandom(length: Int): String =
        String(CharArray(length) { RANDOM_CHARS[random.nextInt(RANDOM_CHARS.length)] })

    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /** 错误码对应的 net_error_<code> 文案；没有时用服务端 message，再没有时为 net_error_0 */
    @JvmStatic
    fun getErrorMessage(context: Context, code: Int, message: String?): String {
        val res = context.resources
        // The error text is looked up by name in the app's own package, so code 1001 finds
        // net_error_1001.
        val id = res.getIdentifier("net_error_$code", "string", context.packageName)
        if (id != 0) return res.getString(id)
        if (!message.isNullOrEmpty()) return message
        return res.getString(res.getIdentifier("net_error_0", "string", context.packageName))
    }

    /** 手机号中间四位打码，如 138****8000；不是 11 位时原样返回 */
    @JvmStatic
    fun maskPhone(phone: String?): String {
        if (phone == null || phone.length != StaticConfig.PHONE_NUMBER_LENGTH) return phone ?: ""
        // Indices 3 to 6 become stars; a null phone comes back as an empty string, never null.
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }

    @JvmStatic
    fun copy(context: Context, text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /** 账号首字符须为字母 */
    @JvmStatic
    fun firstCharAccount(text: String): Boolean = text.isNotEmpty() && text[0].let { it in 'a'..'z' || it in 'A'..'Z' }

    /** 账号：6-18 位字母、数字或下划线 */
    @JvmStatic
    fun accountFormat(account: String): Boolean = account.matches(Regex("[A-Za-z0-9_]{6,18}"))

    /** 密码：6-20 位，不含空白 */
    @JvmStatic
    fun pwdFormat(password: String): Boolean = password.matches(Regex("\\S{6,20}"))

    /** 姓名：两个及以上汉字，可含间隔号 · */
    @JvmStatic
    fun isLegalName(name: String): Boolean =
        name.matches(Regex("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*")) && name.count { it != '·' } >= 2

    /** 手机号：1 开头的 11 位数字 */
    @JvmStatic
    fun isPhoneRule(phone: String): Boolean = phone.matches(Regex("1\\d{10}"))
}
