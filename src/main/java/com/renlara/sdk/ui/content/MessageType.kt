package com.renlara.sdk.ui.content

/**
 * Ordinals follow declaration order, so NOTICE is 0 and AGREEMENT is 1.
 */
enum class MessageType {
    NOTICE,// 公告
    AGREEMENT // 协议
}
