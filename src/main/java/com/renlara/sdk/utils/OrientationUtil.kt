/*
 * Sets an Activity's requested orientation from the landscape flag stored in BaseCache.
 * setOrientation reads that flag through isLandscape, so each call refreshes the cached field
 * before it is used.
 */
package com.renlara.sdk.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_business.cache.BaseCache

object OrientationUtil {

	/**
	 * Holds the last value read successfully; if the lookup throws, this value is returned, which
	 * is false before any successful read.
	 */
	private var isLandscape = false

	fun setOrientation(activity: Activity) {
		// On API 26 alone, SCREEN_ORIENTATION_BEHIND is used in place of either sensor
		// orientation.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			if (isLandscape()) {
				d("设置sdk横屏")
				activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
			} else {
				d("设置sdk竖屏")
				activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
			}
		} else {
			d("8.0设置自适应")
			activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
		}
	}

	fun isLandscape(): Boolean {
		try {
			isLandscape = BaseCache.getInstance().isLandscape
		} catch (e: Exception) {
			d("isLandscape Exception ==${e.message}")
		}

		d("isLandscape==$isLandscape")
		return isLandscape
	}

	private fun d(msg: String?) {
		LogUtils.d(msg)
	}
}
