/*
 * Builds the init request from the mergeMap result alone, adding no keys of its own before
 * signing. The response is an untyped HashMap from String keys to nullable values.
 */
package com.renlara.sdk.function.init

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack

/**
 * 初始化：拉取服务器开关（is_*_flag）与 clause_url / cs_url / protocolUrl
 */
class InitTask(dialog: Dialog?, callBack: IBaseCallBack<HashMap<String, Any?>>) : BaseNetTask<HashMap<String, Any?>>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params: MutableMap<String, Any?> = mergeMap()
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/init/config"
    }
}
