/*
 * Builds the signed order-creation request. userId and amount are always sent, while cpOrderId,
 * productId, productName and extension may be null and are put into the map regardless. The
 * callback receives an OrderBean.
 */
package com.renlara.sdk.function.pay.task

import android.app.Dialog
import com.renlara.sdk.common.utils_base.net.base.BaseNetTask
import com.renlara.sdk.common.utils_base.net.base.IBaseCallBack
import com.renlara.sdk.function.pay.bean.OrderBean

/**
 * 创建订单；amount 单位分
 */
class CreateOrderTask(
    private val userId: Long,
    private val cpOrderId: String?,
    private val productId: String?,
    private val productName: String?,
    private val amount: Int,
    private val extension: String?,
    dialog: Dialog?,
    callBack: IBaseCallBack<OrderBean>
) : BaseNetTask<OrderBean>(dialog, callBack) {

    override fun getParams(): MutableMap<String, Any?> {
        val params = mergeMap().apply {
            put("userId", userId)
            put("cpOrderId", cpOrderId)
            put("productId", productId)
            put("productName", productName)
            // amount is an Int in cents, as in OrderBean, so 6.00 is sent as 600.
            put("amount", amount)
            put("extension", extension)
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/order/create"
    }
}
