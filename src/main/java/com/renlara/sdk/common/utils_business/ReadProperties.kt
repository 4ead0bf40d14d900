/*
 * Loads a properties file from the app's assets and returns its entries as a JSON object string.
 */
package com.renlara.sdk.common.utils_business

import com.google.gson.JsonObject
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_business.cache.BaseCache
import java.util.Properties

object ReadProperties {

    /** assets 中 properties 文件的全部条目，转为 JSON 对象字符串；文件不存在时为 "" */
    @JvmStatic
    fun getProperties(fileName: String): String = try {
        val properties = Properties()
        // Reading through a UTF-8 reader keeps non-ASCII values intact, and use closes the stream
        // even if loading throws.
        BaseCache.getInstance().context.assets.open(fileName).reader(Charsets.UTF_8).use { properties.load(it) }
        val json = JsonObject()
        // Keys are sorted so the output is stable: entries b=2 and a=1 give {"a":"1","b":"2"}.
        properties.stringPropertyNames().sorted().forEach { json.addProperty(it, properties.getProperty(it)) }
        json.toString()
    } catch (e: Exception) {
        // Any failure, including a missing file or no Context in BaseCache, is logged even when
        // debug is off, and returns "".
        LogUtils.e("read $fileName failed: ${e.message}")
        ""
    }
}
