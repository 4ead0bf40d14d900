/*
 * Serializes any object to JSON with one shared Gson instance; null gives the text "null".
 */
package com.renlara.sdk.common.utils_base.utils

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)
}
