/*
 * Checks what the SDK does before any login: the first-start privacy page and the server switches
 * loaded by initSDK, the report when the server cannot be reached, and the forwarding of lifecycle
 * and back presses. It also covers the store page, the permission and activity results routed to
 * the customer-service file chooser, and the analytics events. Every test builds on HostTestBase's
 * fresh host and reads results from the host call log, AppLog.events, BaseCache and Robolectric's
 * shadows.
 */
package com.renlara.test

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.bytedance.applog.AppLog
import com.qianqi.integrate.bean.CustomerServiceParam
import com.qianqi.integrate.bean.PayParams
import com.qianqi.integrate.bean.SubmitExtraDataParams
import com.qianqi.integrate.helper.SDKHelper
import com.renlara.sdk.common.utils_base.utils.PermissionUtils
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.ui.activity.CustomerWebActivity
import com.renlara.sdk.ui.activity.PrivacyPolicyActivity
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.ui.dialog.TipsDialog
import com.renlara.sdk.widgets.HeaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class InitTest : HostTestBase() {

    /**
     * The policy page comes before init. Once it is agreed to, init stores the server switches in
     * BaseCache, here is_certification_flag, together with a cs_url that starts with the server's
     * base URL.
     */
    @Test
    fun firstStartShowsPolicyThenInitLoadsTheServerSwitches() {
        server.setSwitch("is_certification_flag", true)
        sdk.initSDK(game, config)
        val policy = nextActivity<PrivacyPolicyActivity>()
        tap(policy.view("btn_positive"))
        waitForCall("initSuccess")
        assertTrue(policy.isFinishing)
        assertEquals(true, BaseCache.getInstance()["is_certification_flag", false])
        assertTrue(BaseCache.getInstance()["cs_url", ""].startsWith(server.baseUrl))
    }

    /**
     * Both links in the policy text open the agreement web page inside SDKActivity, each titled
     * for its link. Declining raises the exit tips dialog; cancelling that dialog keeps the policy
     * page open and calls nothing on the host. After the user agrees, a second initSDK starts no
     * activity and still reports initSuccess, so the agreement is remembered.
     */
    @Test
    fun policyLinksOpenTheAgreementDeclineAsksAgainAndAgreementIsRemembered() {
        sdk.initSDK(game, config)
        val policy = nextActivity<PrivacyPolicyActivity>()
        val html = policy.view<TextView>("tv_html")
        assertEquals(policy.getString(ResourceIdUtils.getStringId("txt_policy_tips")), html.text.toString())
        val text = html.text as Spanned
        val red = policy.getColor(ResourceIdUtils.getColorId("cg_color_red"))
        val reds = text.getSpans(0, text.length, ForegroundColorSpan::class.java).filter { it.foregroundColor == red }
        // Only spans in the red colour resource are compared, in text order, so other styling in
        // the text does not matter.
        assertEquals(listOf("请您务必仔细阅读", "收集设备标识、网络状态等必要信息"),
            reds.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(listOf("《用户协议》", "《隐私政策》"), links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        links.forEachIndexed { i, link ->
            link.onClick(html)
            nextActivity<SDKActivity>()
            assertEquals(listOf("用户协议", "隐私政策")[i], dialog().view<HeaderView>("headerView").title)
            // The clause URL is built from the appId setting, so only its ending is checked.
            assertTrue(shadowOf(dialog().view<WebView>("webview")).lastLoadedUrl.endsWith("/${config.getValue("appId")}/tiaokuan.html"))
            dialog().dismiss()
        }

        tap(policy.view("btn_negative"))
        val confirm = dialog() as TipsDialog
        // TipsDialog keeps its type in a private field, which is read here by reflection.
        assertEquals(TipsDialog.TYPE1, ReflectionHelpers.getField<Int>(confirm, "type"))
        assertEquals("温馨提示", confirm.view<TextView>("tv_title").text.toString())
        assertEquals("退出游戏", confirm.view<TextView>("btn_confirm").text.toString())
        tap(confirm.view("btn_cancel"))
        assertFalse(confirm.isShowing)
        assertFalse(policy.isFinishing)
        assertTrue(SDKHelper.calls.isEmpty())

        tap(policy.view("btn_positive"))
        waitForCall("initSuccess")
        SDKHelper.calls.clear()
        sdk.initSDK(game, config)
        assertNull(shadowOf(app).nextStartedActivity)
        waitForCall("initSuccess")
    }

    /**
     * With the server stopped, agreeing leads to initFail as the only host call, and is_init stays
     * false.
     */
    @Test
    fun unreachableServerReportsInitFail() {
        server.stop()
        sdk.initSDK(game, config)
        tap(nextActivity<Activity>().view("btn_positive"))
        waitForCall("initFail")
        assertEquals(listOf("initFail(-1,unkown)"), SDKHelper.calls)
        assertEquals(false, BaseCache.getInstance()["is_init", false])
    }

    /**
     * onCreate is not recorded as an analytics event, and calls with a null activity are dropped,
     * so only one resume and one pause of the game appear.
     */
    @Test
    fun lifecycleReachesAppLogAndNullActivitiesAreIgnored() {
        AppLog.events.clear()
        sdk.onCreate(game, null)
        sdk.onResume(game)
        sdk.onPause(game)
        sdk.onCreate(null, null)
        sdk.onResume(null)
        sdk.onPause(null)
        assertEquals(listOf("onResume(Activity)", "onPause(Activity)"), AppLog.events)
    }

    /**
     * Each backPressed shows a confirm dialog. Cancelling closes it without running the callback,
     * and confirming runs the callback exactly once.
     */
    @Test
    fun backPressedConfirmsBeforeCallingTheGame() {
        var exits = 0
        sdk.backPressed(game) { exits++ }
        tap(dialog().view("btn_cancel"))
        assertFalse(dialog().isShowing)
        assertEquals(0, exits)
        sdk.backPressed(game) { exits++ }
        assertEquals("确定要退出游戏吗？", dialog().view<TextView>("tv_describe").text.toString())
        tap(dialog().view("btn_confirm"))
        assertFalse(dialog().isShowing)
        assertEquals(1, exits)
    }

    @Test
    fun evaluationOpensTheStorePageOfTheGame() {
        sdk.openEvaluationSystem(game, "")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), intent.data)
        shadowOf(app).checkActivities(true)
        sdk.openEvaluationSystem(game, "")
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast())
    }

    /** The customer-service file chooser asks for storage below Android 13; the host forwards the answers. */
    @Test
    fun permissionAndActivityResultsReachTheFileChooser() {
        // Records every value the SDK hands to the file chooser callback, so the test can tell how
        // many times it was called back and with what.
        val chosen = mutableListOf<Array<Uri>?>()
        // Opens a new customer-service page, fires its file chooser and checks that storage
        // permission was requested. It then drops the remaining intent from the application's
        // queue so the next call's nextActivity builds the new page.
        fun chooseOnNewPage(): CustomerWebActivity {
            sdk.openCustomerService(game, CustomerServiceParam())
            val cs = nextActivity<CustomerWebActivity>()
            shadowOf(cs.view<WebView>("webview")).webChromeClient.onShowFileChooser(null, { chosen.add(it) }, null)
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(cs).nextStartedActivityForResult.intent.action)
            assertEquals(listOf(READ_EXTERNAL_STORAGE), shadowOf(cs).lastRequestedPermission.requestedPermissions.toList())
            shadowOf(app).nextStartedActivity
            return cs
        }
        fun CustomerWebActivity.started() = shadowOf(this).nextStartedActivityForResult?.intent?.action
        val sdkInt = Build.VERSION.SDK_INT
        // API level 32 is below Android 13, the range where the chooser asks for
        // READ_EXTERNAL_STORAGE. The static field outlives the test, so finally puts the real
        // value back.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            val denied = chooseOnNewPage()
            // Denial hands null to the chooser callback and opens no chooser.
            sdk.onRequestPermissionsResult(100, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PERMISSION_DENIED))
            assertEquals(listOf(null), chosen)
            assertNull(denied.started())

            val granted = chooseOnNewPage()
            sdk.onRequestPermissionsResult(100, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
            assertEquals(Intent.ACTION_CHOOSER, granted.started())

            // back from the settings page (special permission) with the permission now granted
            val settings = chooseOnNewPage()
            shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
            // Coming back from the settings page with the permission now held also opens the
            // chooser. Only the denied case ever called back, so the list still holds one entry.
            sdk.onActivityResult(PermissionUtils.REQUEST_SPECIAL_PERMISSION, Activity.RESULT_OK, null)
            assertEquals(Intent.ACTION_CHOOSER, settings.started())
            assertEquals(1, chosen.size)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdkInt)
        }
    }

    @Test
    fun analyticsGetTheSettingsAndTheGameEvents() {
        assertEquals(config.getValue("appLogAppId"), AppLog.config.appId)
        assertEquals(config.getValue("appLogChannel"), AppLog.config.channel)
        server.setSwitch("is_self_register_display_flag", true)
        initSdk()
        AppLog.events.clear()
        sdk.showLogin(game, 0)
        nextActivity<SDKActivity>()
        tap(dialog().view("tv_account_login"))
        tap(dialog().view("tv_account_register"))
        val form = dialog()
        form.view<EditText>("txt_account").setText("gamer01")
        form.view<EditText>("txt_password").setText("secret99")
        tap(form.view("layout_check"))
        tap(form.view("btn_register"))
        // Each poll lets 500 ms pass so the register's delayed steps can finish.
        waitUntil("loginSuccess") { pass(500); SDKHelper.calls.any { it.startsWith("loginSuccess") } }

        fun event(type: Int, level: String) = sdk.gameEvent(game, SubmitExtraDataParams().apply {
            dataType = type; roleId = "r1"; roleName = "Hero"; roleLevel = level; serverId = "s1"
        }, "")
        event(SubmitExtraDataParams.CREATE_ROLE, "1")
        event(SubmitExtraDataParams.LEVEL_UP, "12")
        // A dataType the SDK has no event for is recorded under the name passed as the last
        // argument.
        sdk.gameEvent(game, SubmitExtraDataParams().apply { dataType = 9 }, "open_shop")

        // The amount 600 given here appears as 6 in the purchase event, which is recorded even
        // though the host gets payFail.
        sdk.pay(game, PayParams("cp1", "p1", "Gems", 600, ""))
        nextActivity<SDKActivity>()
        tap(dialog().view("btn_pay"))
        waitForCall("payFail")
        assertEquals(listOf("onEventRegister(account,true)", "onEventLogin(account,true)",
            "onEventCreateGameRole(r1)", "onEventUpdateLevel(12)", "open_shop",
            "onEventPurchase(default,Gems,p1,1,alipay,¥,false,6)"), AppLog.events)
    }
}
