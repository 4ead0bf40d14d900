/*
 * Network task that posts a VerifyResult's token, operator and opToken, plus the current network
 * operator as "isp", to a decrypt path, typed to yield a MobTelBean.
 */
package com.renlara.sdk.function.mobtech.task

import com.mob.secverify.datatype.VerifyResult
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.common.utils_base.utils.NetWorkUtil
import com.renlara.sdk.function.mobtech.bean.MobTelBean

class MobVerifyTask(
    private val data: VerifyResult,
    callback: IBaseCallBack<MobTelBean>
) :
    BaseNetTask<MobTelBean>(null, callback) {
    override fun getUrl(): String {
        return "user-service/road7/user/one/click/login/decrypt"
    }

    override fun getParams(): MutableMap<String, Any> {
        val params: MutableMap<String, Any> = mergeMap()
        params["isp"] = NetWorkUtil.getNetOperator()
        params["token"] = data.token
        params["operator"] = data.operator
        params["opToken"] = data.opToken
        // Signing runs only after every field is in the map.
        sign(params)
        return params
    }
}
