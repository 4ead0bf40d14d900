/*
 * Hosts a full-screen customer-service web page and hands the player's account, role and device
 * details to it as JSON. onCreate runs in a fixed order: window flags are set before the layout is
 * inflated, role and login fields are read from the launching intent and AccountManager, then the
 * header and WebView are wired. The page address comes from the cached "cs_url" entry. When a page
 * with the same scheme, host and port finishes loading, the JSON built by createJson is passed to
 * the page's callJS function. File picks made for the page return through onActivityResult to one
 * of two pending upload callbacks, and each callback is set to null right after it gets its value.
 */
package com.renlara.sdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient

import com.renlara.sdk.common.utils_base.utils.DateUtil
import com.renlara.sdk.common.utils_base.utils.DeviceUtil
import com.renlara.sdk.common.utils_base.utils.LogUtils
import com.renlara.sdk.common.utils_base.utils.NetWorkUtil
import com.renlara.sdk.common.utils_base.utils.PermissionUtils
import com.renlara.sdk.common.utils_business.ReadProperties
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.submit.bean.GameRoleBean
import com.renlara.sdk.utils.Road7WebChromeClient
import com.renlara.sdk.widgets.HeaderView

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * desc: 客服页
 */
class CustomerWebActivity : Activity() {
    /**
     * Assigned in initWebView, the last step of onCreate; the header click handlers, onKeyDown and
     * onDestroy all read it.
     */
    private lateinit var webView: WebView
    /**
     * Filled from the "GameRoleBean" extra; createJson reads roleId, roleName, roleLevel, vipLevel
     * and gameZoneId from it.
     */
    private var roleBean: GameRoleBean?=null
    private var appId: String?=null
    private var language: String?=null
    /**
     * Acts as the login flag for createJson: when it is null or empty, every user, role and
     * language field is sent blank.
     */
    private var userId: String?=null
    private var accountType = 0
    private var userName: String?=null
    private var gameUserId: String?=null
    /**
     * Built once in initWebView, so clientTime is fixed then, and the same text is sent on every
     * later same-origin page finish.
     */
    private var jsonString: String?=null
    private var mParams: String?=null

    /**
     * Left public. onActivityResult answers it for REQUEST_FILE_CHOOSER_CODE, or with null for
     * request code 0.
     */
    var mUploadMsg: ValueCallback<Uri>? = null
    /**
     * Multi-Uri counterpart, answered through onActivityResultAboveL for REQUEST_SELECT_FILE_CODE.
     */
    var mUploadMsgs: ValueCallback<Array<Uri>>? = null
    val REQUEST_SELECT_FILE_CODE = 100
    val REQUEST_FILE_CHOOSER_CODE = 101
    /**
     * Results with this code are forwarded to PermissionUtils rather than to an upload callback.
     */
    val REQUEST_SPECIAL_PERMISSION = 1010

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, otherwise Android throws, so this
        // call comes first.
        initTranslucentStatusBar()
        setContentView(ResourceIdUtils.getLayoutId("cg_activity_customer_web"))
        // Must precede initWebView, because createJson reads the fields set here.
        initParams()
        initHeader()
        initWebView()
    }

    private fun initParams(){
        // A missing extra throws NullPointerException, and an extra of another type throws
        // ClassCastException, so onCreate fails either way.
        roleBean = (intent?.extras?.getSerializable("GameRoleBean") ?: throw NullPointerException("null cannot be cast to non-null type com.renlara.sdk.function.submit.bean.GameRoleBean")) as GameRoleBean
        appId = BaseCache.getInstance().appId.toString()
        // A locale of en_US gives "en-US"; a locale with no country gives "en-".
        language = Locale.getDefault().language + "-" + Locale.getDefault().country
        // Without login info the user fields stay null and accountType stays 0.
        val userInfo = AccountManager.loginInfo
        if(userInfo != null){
            userId = userInfo.userId.toString()
            accountType = userInfo.accountType
            userId = userInfo.userId.toString()
            userName = userInfo.userName
            gameUserId = userInfo.gameUserId
        }
    }

    private fun initHeader(){
        val headerView = findViewById<View>(ResourceIdUtils.getId("headerView")) as HeaderView
        headerView.title = resources.getString(ResourceIdUtils.getStringId("txt_center_customer"))
        headerView.setLeftType(HeaderView.LeftType.BACK)
        headerView.setOnLeftViewClick(object : HeaderView.LeftViewClickLisenter {
            override fun onClick(v: View) {
                // Steps back through the page history first and finishes only when there is none,
                // matching the back key in onKeyDown.
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        })
        headerView.setRightType(HeaderView.RightType.CLOSE)
        headerView.setOnRightViewClick(object : HeaderView.RightViewClickLisenter {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    private fun initWebView(){
        webView = findViewById<View>(ResourceIdUtils.getId("webview")) as WebView
        val webSettings = webView.settings
        // Needed for the callJS call made after a page finishes loading.
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.allowFileAccess = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.domStorageEnabled = true  // 开启 DOM storage API 功能
        // A null from the cache throws here. An empty value is only logged, so no page loads and
        // callJs never runs.
        val csUrl = BaseCache.getInstance().get("cs_url", "") ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        if(csUrl.isEmpty()){
            LogUtils.e("csUrl is null")
        } else {
            // The load starts asynchronously, so the client assigned below in the same main-thread
            // call still gets this page's callbacks.
            webView.loadUrl(csUrl)
        }
        jsonString = createJson()
        webView.webViewClient = object : WebViewClient(){
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Every navigation, whatever its scheme, is loaded in this same WebView; returning
                // true marks it as handled.
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // 调用js方法 在手机端数据传值给WEB端
                if (isSameOrigin(url, csUrl)) {
                    // The payload carries the device number and account data, so it is sent only
                    // to pages matching cs_url's origin.
                    callJs()
                }
            }
        }

        val mWebChromeClient = Road7WebChromeClient()
        //openFileChooser打开文件方法回调
        mWebChromeClient.setOpenFileChooserCallBack(FileChooserCallBack(this))
        webView.webChromeClient=mWebChromeClient



    }

    /**
     * Scheme and host are compared ignoring case, and ports exactly. Uri.port is -1 when no port
     * is written, so an explicit default port counts as a different origin. A base with no host
     * returns false for every url.
     */
    private fun isSameOrigin(url: String, baseUrl: String): Boolean {
        val target = Uri.parse(url)
        val base = Uri.parse(baseUrl)
        return base.host != null &&
                target.scheme.equals(base.scheme, true) &&
                target.host.equals(base.host, true) &&
                target.port == base.port
    }

    private fun callJs(){
        // json 放在 js 单引号字符串中，需转义反斜杠和单引号
        mParams = "javascript:callJS('${jsonString?.replace("\\", "\\\\")?.replace("'", "\\'")}')"
        LogUtils.e(mParams)
        if (mParams.isNullOrEmpty()) {
            return
        }
        // On API 19 and up, evaluateJavascript runs the call in the current page and its result is
        // only logged; older versions load the javascript: URL instead.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript(mParams!!) { result ->
                    Log.e("TAG", "onReceiveValue: 返回的数据$result")
                }
            }
        } else {
            webView.loadUrl(mParams!!)
        }
    }


    /**
     * 创建json
     */
    private fun createJson(): String {
        val jsonObject = JSONObject()
        var roleId:String? = ""
        var roleName:String? = ""
        var level = "0"
        var vipLevel = "0"
        var gameZoneId:String? = ""
        roleId = roleBean?.roleId
        roleName = roleBean?.roleName
        // A null roleLevel becomes the text "null", while a null vipLevel is mapped to "0"; a
        // level of 12 becomes "12".
        level = roleBean?.roleLevel.toString()
        vipLevel = if(roleBean?.vipLevel==null) "0" else roleBean?.vipLevel.toString()
        gameZoneId = roleBean?.gameZoneId

        try {
            //appId : 项目Id, source: 1, packageId: 渠道Id, network: 网络类型(wifi - 0 , 其他 - 1), model: 设备机型, userChannel: 用户渠道 0, operatorOs: 操作系统, deviceNo 设备id, device: 设备信息, packageName: 包名, version : 版本号, clientTime: 时间, isp: 网络运营商, report: 游戏标识
            jsonObject.put("appId", appId ?: "");
            jsonObject.put("source", 1);
            jsonObject.put("packageId", BaseCache.getInstance().packageId);
            // 0 means Wi-Fi; every other connection state, including none, gives 1.
            jsonObject.put("network", if(NetWorkUtil.isWifiConnect()) 0 else 1);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("userChannel", 0);
            jsonObject.put("operatorOs", "android" + Build.VERSION.RELEASE);
            jsonObject.put("deviceNo", DeviceUtil.getImei());
            jsonObject.put("device", DeviceUtil.getDeviceInfo());
            jsonObject.put("packageName", DeviceUtil.getPackageName());
            jsonObject.put("version", DeviceUtil.getVersion());
            jsonObject.put("sdkVersion", BaseCache.getInstance().sdkVersion);
            jsonObject.put("clientTime", DateUtil.getCurrentTimeFormat());
            jsonObject.put("isp", NetWorkUtil.getNetOperator());
            jsonObject.put("report", ReadProperties.getProperties("game_id.properties"));

            // The language field is blanked here too, even though initParams computed it.
            if (userId.isNullOrEmpty()) {
                jsonObject.put("userId", "")
                jsonObject.put("userName", "")
                jsonObject.put("accountType", 0)
                jsonObject.put("gameUserId", "")
                jsonObject.put("roleId", "")
                jsonObject.put("roleName", "")
                jsonObject.put("level", "")
                jsonObject.put("vipLevel", "")
                jsonObject.put("gameZoneId", "")
                jsonObject.put("language", "")
            } else {
                // Missing role values are only logged. On Android, JSONObject.put with a null
                // value removes the key, so a null roleId or roleName is left out, while a null
                // gameZoneId is sent as "".
                if(roleId == null || roleName == null || gameZoneId == null){
                    LogUtils.e("参数不齐全")
                }
                jsonObject.put("userId", userId ?: "");
                jsonObject.put("userName", userName ?: "");
                jsonObject.put("gameUserId", gameUserId ?: "");
                jsonObject.put("accountType", accountType);
                jsonObject.put("roleId", if(userId == null) "" else roleId);
                jsonObject.put("roleName", if(userId == null) "" else roleName);
                jsonObject.put("level", level);
                jsonObject.put("vipLevel", vipLevel);
                jsonObject.put("gameZoneId", gameZoneId ?: "");
                jsonObject.put("language", language ?: "");
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    override fun onDestroy() {
        LogUtils.d("webView onDestroy")
        // destroy() 之前先将 webView 从视图层级中移除
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()
        (webView.parent as ViewGroup).removeView(webView)
        webView.destroy()
        super.onDestroy()
    }

    /**
     * 点击返回webView可以返回上一级
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A back press that steps back in web history returns true and is consumed; otherwise the
        // default handling runs, which finishes the activity.
        var flag = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                flag = super.onKeyDown(keyCode, event)
            }
        } else {
            flag = super.onKeyDown(keyCode, event)
        }
        return flag
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // All permission results go to the PermissionUtils singleton, whatever the request code.
        PermissionUtils.getInstance()
            .onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 0 answers only one pending callback with null, checking the single-Uri one first.
        if (requestCode == 0) {
            if (mUploadMsg != null) {
                mUploadMsg?.onReceiveValue(null)
                mUploadMsg = null
                return
            }
            if (mUploadMsgs != null) {
                mUploadMsgs?.onReceiveValue(null)
                mUploadMsgs = null
                return
            }
        }
        // Below Lollipop this code is ignored, and mUploadMsgs stays set.
        if (requestCode == REQUEST_SELECT_FILE_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mUploadMsgs == null) {
                    return
                }
                onActivityResultAboveL(data)
            }
        } else if (requestCode == REQUEST_FILE_CHOOSER_CODE) {
            if (mUploadMsg == null) {
                return
            }
            var result: Uri? = null
            // A result other than RESULT_OK, or a missing intent, delivers null, meaning no file
            // was chosen.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.data
            }
            mUploadMsg?.onReceiveValue(result)
            mUploadMsg = null
        } else if (requestCode == REQUEST_SPECIAL_PERMISSION) {
            PermissionUtils.getInstance().onActivityResult(this, requestCode, resultCode, data)
        }
    }

    /**
     * resultCode is not checked here. A null intent delivers null. A clip of three items with no
     * data string gives three Uris. A data string replaces the clip list with that single Uri.
     */
    private fun onActivityResultAboveL(intent: Intent?) {
        var results: Array<Uri>? = null
        if (intent != null) {
            val dataString = intent.dataString
            val clipData = intent.clipData
            if (clipData != null) {
                results = Array(clipData.itemCount) { Uri.EMPTY }
                for (i in 0 until clipData.itemCount) {
                    results[i] = clipData.getItemAt(i).uri
                }
            }
            if (dataString != null) {
                results = arrayOf(Uri.parse(dataString))
            }
        }
        mUploadMsgs?.onReceiveValue(results)
        mUploadMsgs = null
    }

    /**
     * 设置状态栏透明
     */
    private fun initTranslucentStatusBar() {
        //1.去掉状态栏和标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Hides the status bar and, together with the no-title feature, gives the page the whole
        // screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val decorView: View = this.window.decorView
        //2.沉浸式模式，flags设置下面三个属性
        //SYSTEM_UI_FLAG_IMMERSIVE_STICKY 隐藏的导航栏不可以在没有用户交互是弹出,需要手势操作
        //SYSTEM_UI_FLAG_FULLSCREEN 全屏模式
        //SYSTEM_UI_FLAG_HIDE_NAVIGATION 隐藏导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode keeps the status and navigation bars hidden until the user
            // swipes them in.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        //3.刘海屏适配,SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 布局延伸到状态栏,SYSTEM_UI_FLAG_LAYOUT_STABLE保持稳定布局模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edges mode lets the layout extend into a display cutout on the long edges.
            val lp: WindowManager.LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
            // This assignment replaces the immersive flags set above instead of adding to them, so
            // on API 28 and up only these two layout flags remain.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}
