package com.renlara.analysis.bean

/**
 * 支付事件，字段顺序同 GameReportHelper.onEventPurchase
 *
 * @param money 金额（元）
 */
data class PayEvent(
        val productType: String,
        val productName: String,
        val productId: String,
        val number: Int,
        val payChannel: String,
        val coinType: String,
        val isSuccess: Boolean,
        val money: Int
)
