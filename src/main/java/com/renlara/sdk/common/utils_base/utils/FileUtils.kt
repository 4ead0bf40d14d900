/*
 * Gives one absolute directory path, using the app-specific external pictures folder and falling
 * back to internal storage when that folder is null.
 */
package com.renlara.sdk.common.utils_base.utils

import android.content.Context
import android.os.Environment

object FileUtils {

    /** 保存图片的目录：应用外部图片目录，不可用时为内部 files 目录 */
    @JvmStatic
    fun getStoragePath(context: Context): String =
        (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir).absolutePath
}
