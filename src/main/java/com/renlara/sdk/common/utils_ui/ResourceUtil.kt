/*
 * Looks up resource ids by name and type using a Context the caller passes in, so it needs nothing
 * from BaseCache.
 */
package com.renlara.sdk.common.utils_ui

import android.content.Context

/**
 * 按名称取资源 id（传入 Context）；不存在时为 0
 */
object ResourceUtil {

    private fun identifier(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    @JvmStatic
    fun getId(context: Context, name: String): Int = identifier(context, name, "id")

    @JvmStatic
    fun getLayoutId(context: Context, name: String): Int = identifier(context, name, "layout")

    @JvmStatic
    fun getStringId(context: Context, name: String): Int = identifier(context, name, "string")

    @JvmStatic
    fun getColorId(context: Context, name: String): Int = identifier(context, name, "color")

    @JvmStatic
    fun getDrawableId(context: Context, name: String): Int = identifier(context, name, "drawable")

    @JvmStatic
    fun getAnimId(context: Context, name: String): Int = identifier(context, name, "anim")

    @Deprecated("use context.getString(getStringId(context, name))")
    @JvmStatic
    fun getString(context: Context, name: String): String = context.getString(getStringId(context, name))
}
