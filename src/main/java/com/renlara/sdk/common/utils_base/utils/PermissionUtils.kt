/*
 * Holds one pending runtime-permission request in a lazily created singleton. requestPermissions
 * stores the request code, permissions and callback. The Activity must then forward
 * onRequestPermissionsResult or onActivityResult here, and each of these consumes the stored
 * callback exactly once. Only the most recent pending request is remembered.
 */
package com.renlara.sdk.common.utils_base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.renlara.sdk.common.utils_business.cache.BaseCache

/**
 * 运行时权限申请；结果由 Activity 的 onRequestPermissionsResult / onActivityResult 转给这里
 */
class PermissionUtils private constructor() {

    /**
     * For a request that is forwarded back, at most one of these two methods is called.
     */
    interface PermissionCallBack {
        fun granted()
        fun denied()
    }

    /**
     * These three fields describe the latest request only; a second request before the first
     * resolves overwrites them.
     */
    private var pendingCode = 0
    private var pendingPerms: Array<String> = emptyArray()
    private var pendingCallBack: PermissionCallBack? = null

    /** 已全部授权时立即回调 granted，否则向系统申请 */
    fun requestPermissions(activity: Activity, perms: Array<String>, requestCode: Int, callBack: PermissionCallBack) {
        // Only permissions not yet held are sent to the system, but pendingPerms keeps the full
        // list for the recheck in onActivityResult.
        val missing = perms.filter { !isGranted(activity, it) }
        // With nothing missing, or on versions before runtime permissions, granted fires
        // synchronously and nothing is stored.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callBack.granted()
            return
        }
        pendingCode = requestCode
        pendingPerms = perms
        pendingCallBack = callBack
        activity.requestPermissions(missing.toTypedArray(), requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Results for other request codes are ignored and leave the pending callback in place.
        if (requestCode != pendingCode) return
        val callBack = pendingCallBack ?: return
        // Cleared before calling back, so a repeated result for the same code finds no callback
        // and returns.
        pendingCallBack = null
        // An empty grantResults array, for example when the dialog is interrupted, counts as
        // denied.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callBack.granted()
        } else {
            callBack.denied()
        }
    }

    /** 从系统设置页（特殊权限，请求码 1010）返回后重新检查待处理的权限 */
    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for REQUEST_SPECIAL_PERMISSION are handled; resultCode and data are not
        // consulted.
        if (requestCode != REQUEST_SPECIAL_PERMISSION) return
        val callBack = pendingCallBack ?: return
        pendingCallBack = null
        // With no Activity the application Context from BaseCache is used for the checks.
        val context: Context = activity ?: BaseCache.getInstance().context
        // Every stored permission is rechecked, including any that were already held when the
        // request was made.
        if (pendingPerms.all { isGranted(context, it) }) callBack.granted() else callBack.denied()
    }

    private fun isGranted(context: Context, perm: String) =
        context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED

    companion object {
        const val REQUEST_SPECIAL_PERMISSION = 1010
        /**
         * Created on first getInstance call; the lazy delegate's default mode makes that creation
         * thread-safe.
         */
        private val INSTANCE by lazy { PermissionUtils() }

        @JvmStatic
        fun getInstance(): PermissionUtils = INSTANCE
    }
}
