/*
 * Looks up resource ids by name and type in the package of BaseCache's Context, one method per
 * resource type.
 */
package com.renlara.sdk.common.utils_ui

import com.renlara.sdk.common.utils_business.cache.BaseCache

/**
 * 按名称取资源 id，使用 BaseCache 中的应用 Context；不存在时为 0
 */
object ResourceIdUtils {

    private fun identifier(name: String, type: String): Int {
        val context = BaseCache.getInstance().context
        // The search covers only the app's own package name, and Resources.getIdentifier returns 0
        // for an unknown name.
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    @JvmStatic
    fun getId(name: String): Int = identifier(name, "id")

    @JvmStatic
    fun getLayoutId(name: String): Int = identifier(name, "layout")

    @JvmStatic
    fun getStringId(name: String): Int = identifier(name, "string")

    @JvmStatic
    fun getColorId(name: String): Int = identifier(name, "color")

    @JvmStatic
    fun getDrawableId(name: String): Int = identifier(name, "drawable")

    @JvmStatic
    fun getStyleByName(name: String): Int = identifier(name, "style")
}
