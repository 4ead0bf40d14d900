/*
 * Builds a signed event report with no dialog. sessionId, the Int actionType and userId go into
 * the map and are signed. userId is a String here, while the account tasks take a Long.
 */
package com.renlara.sdk.function.auth.task

import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack

/**
 * 事件上报
 */
class ReportTask(
    private val sessionId: String,
    private val actionType: Int,
    private val userId: String,
    callBack: IBaseCallBack<Any>
) : BaseNetTask<Any>(null, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("sessionId", sessionId)
            put("actionType", actionType)
            put("userId", userId)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/event/report"
    }
}
