/*
 * openFileChooser, startChooser and cancel share the activity's mUploadMsgs field. It holds the
 * page's pending callback from the request until the activity's result handler or cancel answers
 * it; cancel answers with null and clears the field.
 */
package com.renlara.sdk.ui.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_base.utils.PermissionUtils
import com.renlara.sdk.utils.Road7WebChromeClient

/**
 * 客服页的文件选择：Android 13 以下先申请读存储权限，再打开系统文件选择，结果由 CustomerWebActivity.onActivityResult 交回网页
 */
class FileChooserCallBack(private val activity: CustomerWebActivity) : Road7WebChromeClient.OpenFileChooserCallBack {

    override fun openFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        // 上一次未完成的选择先取消，否则网页不会再次打开选择器
        activity.mUploadMsgs?.onReceiveValue(null)
        // Stored before any permission prompt, so the denied path and a failed launch can still
        // answer this callback.
        activity.mUploadMsgs = filePathCallback
        // Android 13 起系统文件选择无需读存储权限（且该权限总被拒绝）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startChooser(fileChooserParams)
            return
        }
        // The same request code is used for this permission request and for the picker activity
        // started in startChooser.
        PermissionUtils.getInstance().requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            activity.REQUEST_SELECT_FILE_CODE, object : PermissionUtils.PermissionCallBack {
                override fun granted() = startChooser(fileChooserParams)
                override fun denied() = cancel()
            })
    }

    private fun startChooser(params: WebChromeClient.FileChooserParams?) {
        // Uses the intent the page's own params create when they exist; otherwise it asks for any
        // openable file of any type.
        val intent = params?.createIntent()
            ?: Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), activity.REQUEST_SELECT_FILE_CODE)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(e.message)
            // The page gets its null answer here rather than being left with a pending callback.
            cancel()
        }
    }

    private fun cancel() {
        activity.mUploadMsgs?.onReceiveValue(null)
        activity.mUploadMsgs = null
    }
}
