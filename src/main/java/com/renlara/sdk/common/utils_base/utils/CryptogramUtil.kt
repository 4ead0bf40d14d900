/*
 * Computes an MD5 digest of the text's UTF-8 bytes and renders it as a 32-character lowercase hex
 * string.
 */
package com.renlara.sdk.common.utils_base.utils

import java.security.MessageDigest

object CryptogramUtil {

    /** 小写十六进制 MD5（UTF-8），null 返回 null */
    @JvmStatic
    fun encryptMD5(text: String?): String? {
        text ?: return null
        // Masking with 0xff turns a negative byte such as -1 into 255, so it formats as "ff" and
        // every byte gives exactly two digits.
        return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
