/*
 * Holds a page's URL, title and message type, which defaults to NOTICE.
 */
package com.renlara.sdk.ui.content

class WebInfo(val url: String? = null, var title: String? = null, val messageType: MessageType = MessageType.NOTICE) {
}
