package com.renlara.sdk.ui.content

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.common.utils_ui.ResourceUtil
import com.renlara.sdk.ui.base.SDKDialogContent
import com.renlara.sdk.widgets.HeaderView

/**
 * Web page (notice or agreement): title bar with the WebInfo title and a close button, and the
 * WebInfo url below.
 */
class WebMessageContent private constructor(activity: Activity, private val webInfo: WebInfo?) :
    SDKDialogContent(activity) {

    private lateinit var headerView: HeaderView
    private lateinit var webView: WebView

    override fun createView(): Int {
        return ResourceUtil.getLayoutId(activity, "cg_dialog_web_message")
    }

    override fun initView() {
        headerView = findViewById(ResourceIdUtils.getId("headerView"))
        headerView.setTitle(webInfo?.title ?: "")
        headerView.setRightType(HeaderView.RightType.CLOSE)
        headerView.setOnRightViewClick(object : HeaderView.RightViewClickLisenter {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        webView = findViewById(ResourceIdUtils.getId("webview"))
    }

    override fun onCreate(view: View?) {
        super.onCreate(view)
        webView.settings.javaScriptEnabled = true
        // Links open inside the page instead of a browser.
        webView.webViewClient = WebViewClient()
        val url = webInfo?.url
        if (!url.isNullOrEmpty()) webView.loadUrl(url)
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, webInfo: WebInfo?): WebMessageContent {
            return WebMessageContent(activity, webInfo)
        }

        /**
         * Opens the page over whatever the activity shows (also outside SDKActivity).
         */
        @JvmStatic
        fun show(activity: Activity, webInfo: WebInfo) {
            newInstance(activity, webInfo).show()
        }
    }
}
