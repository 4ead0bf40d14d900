/*
 * Reporting channels needing activity create, resume and pause calls; activity may be null.
 */
package com.renlara.analysis.impl

import android.app.Activity

/**
 * 需要 Activity 生命周期的上报渠道
 */
interface ILifeCycleImpl {

    fun onCreate(activity: Activity?)

    fun onResume(activity: Activity?)

    fun onPause(activity: Activity?)
}
