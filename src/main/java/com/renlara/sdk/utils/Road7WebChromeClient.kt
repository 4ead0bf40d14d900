/*
 * Hands a page's file-input request to the callback set through setOpenFileChooserCallBack, which
 * then owns filePathCallback and has to answer it.
 */
package com.renlara.sdk.utils

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * 把网页的文件选择请求交给 OpenFileChooserCallBack
 */
class Road7WebChromeClient : WebChromeClient() {

    interface OpenFileChooserCallBack {
        fun openFileChooser(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams?)
    }

    private var callBack: OpenFileChooserCallBack? = null

    fun setOpenFileChooserCallBack(callBack: OpenFileChooserCallBack?) {
        this.callBack = callBack
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // With no callback set, false tells WebView the request was not handled, so no chooser
        // opens.
        val callBack = callBack ?: return false
        callBack.openFileChooser(filePathCallback, fileChooserParams)
        // True promises WebView that filePathCallback will be invoked, with null when the user
        // cancels.
        return true
    }
}
