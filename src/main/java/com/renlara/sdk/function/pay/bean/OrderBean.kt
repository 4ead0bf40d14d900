package com.renlara.sdk.function.pay.bean

import java.io.Serializable

/**
 * 订单；amount 单位分，status 0 未支付 1 已支付 2 已取消
 */
data class OrderBean(
    var orderId: String? = null,
    var orderInfo: String? = null,
    var userId: Long = 0,
    var appId: Long = 0,
    var cpOrderId: String? = null,
    var productId: String? = null,
    var productName: String? = null,
    var amount: Int = 0,
    var status: Int = 0,
    var time: Long = 0,
    var extension: String? = null
) : Serializable
