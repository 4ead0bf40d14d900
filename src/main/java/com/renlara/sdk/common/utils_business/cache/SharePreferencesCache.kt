/*
 * Reads and writes a few typed values in one private SharedPreferences file opened through
 * BaseCache's Context. Missing keys read as 0 for numbers or as the given default for booleans.
 */
package com.renlara.sdk.common.utils_business.cache

import android.content.Context
import android.content.SharedPreferences

/**
 * SDK 本地持久化的少量设置（单个 SharedPreferences 文件）
 */
object SharePreferencesCache {
    private const val FILE_NAME = "road7_sdk_cache"

    /**
     * Fetched on each access from BaseCache's Context, so that Context must be set before any
     * call.
     */
    private val prefs: SharedPreferences
        get() = BaseCache.getInstance().context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** 以 long 写入的 key 用 getInt 读取会抛 ClassCastException */
    @JvmStatic
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    @JvmStatic
    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    @JvmStatic
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    /**
     * Same asynchronous apply as putLong.
     */
    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
