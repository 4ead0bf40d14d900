/*
 * Checks the customer-service page and the forwarding of game events. openCs starts
 * CustomerWebActivity, and pageLoaded replays the page-finished callback on the shadow WebView and
 * parses the JSON the activity hands to callJS. Its user and role fields are compared with the
 * logged-in account and the last role. Other tests cover the back key over page history,
 * file-chooser results, and which game events reach the anti-addiction SDK, AppLog and the online
 * report.
 */
package com.renlara.test

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.EditText
import com.bytedance.applog.AppLog
import com.qianqi.integrate.bean.CustomerServiceParam
import com.qianqi.integrate.bean.SubmitExtraDataParams
import com.qianqi.integrate.helper.SDKHelper
import com.renlara.internal.manager.AntiAddictManager
import com.renlara.sdk.antiaddict.Road7AntiAddictSDK
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.ui.activity.CustomerWebActivity
import com.renlara.sdk.ui.activity.SDKActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CustomerServiceTest : HostTestBase() {

    @After
    fun antiAddictionOff() {
        config.setValue("clientAntiAddictionFlag", "0")
        // Resets anti-addiction after every test, since gameEventsReachAntiAddictionAndAnalytics
        // turns it on.
        AntiAddictManager.getInstance().initAntiSdk(game, false, "0")
    }

    /** Logs in through the SDK's phone form with the code the server sent (and real name, when asked). */
    private fun login(phone: String = "13900139000", idCard: String? = null) {
        sdk.showLogin(game, 0)
        nextActivity<SDKActivity>()
        submitPhoneForm(dialog(), phone)
        if (idCard != null) {
            // peek leaves the intent queued, so nextActivity below still receives the real-name
            // activity.
            waitUntil("real-name page") { pass(500); shadowOf(app).peekNextStartedActivity() != null }
            nextActivity<SDKActivity>()
            dialog().view<EditText>("txt_real_name").setText("张三")
            dialog().view<EditText>("txt_identity").setText(idCard)
            tap(dialog().view("btn_submit"))
            tap(dialog().view("btn_confirm"))
        }
        waitUntil("login") { pass(500); SDKHelper.calls.any { it.startsWith("loginSuccess") } }
    }

    private fun event(type: Int, level: String = "12") = SubmitExtraDataParams().apply {
        dataType = type; roleId = "r1"; roleName = "剑客"; roleLevel = level; vipLevel = "2"; serverId = "s1"
    }

    private fun param(role: String? = null) = CustomerServiceParam().apply {
        // With role null every field stays null; otherwise a fixed name, level and server go with
        // it.
        roleId = role; roleName = role?.let { "法师" }; roleLevel = role?.let { "30" }; serverId = role?.let { "s9" }
    }

    private fun openCs(p: CustomerServiceParam = param()): CustomerWebActivity {
        sdk.openCustomerService(game, p)
        return nextActivity()
    }

    private val CustomerWebActivity.web: WebView get() = view("webview")

    /** Plays the page load the WebView cannot do here, and returns the JSON handed to callJS. */
    private fun pageLoaded(cs: CustomerWebActivity, url: String = BaseCache.getInstance()["cs_url", ""]): JSONObject? {
        val web = shadowOf(cs.web)
        web.webViewClient.onPageFinished(cs.web, url)
        // No evaluated script gives null, as happens for a page of another origin.
        val js = web.lastEvaluatedJavascript ?: return null
        val arg = js.substringAfter("callJS('").substringBeforeLast("')")
        // Takes the text between callJS(' and the last '), then drops each backslash and keeps the
        // character after it, so an escaped quote becomes a plain one and a doubled backslash
        // becomes a single one.
        return JSONObject(Regex("""\\(.)""").replace(arg) { it.groupValues[1] })
    }

    @Test
    fun customerServiceLoadsTheCsPageAndPassesTheUserAndLastRole() {
        initSdk()
        login()
        sdk.gameEvent(game, event(SubmitExtraDataParams.ENTER_GAME), null)
        val cs = openCs()
        assertEquals(BaseCache.getInstance()["cs_url", ""], shadowOf(cs.web).lastLoadedUrl)
        val json = pageLoaded(cs)!!
        val user = AccountManager.loginInfo!!
        assertEquals(user.userId.toString(), json.getString("userId"))
        assertEquals("13900139000", json.getString("userName"))
        assertEquals(12, json.getInt("accountType"))
        assertEquals("{\"gameId\":\"2001\"}", json.getString("report"))
        val roleKeys = listOf("roleId", "roleName", "level", "vipLevel", "gameZoneId")
        // Role fields come from the last ENTER_GAME event, with level taken from roleLevel and
        // gameZoneId from serverId.
        assertEquals(listOf("r1", "剑客", "12", "2", "s1"), roleKeys.map { json.getString(it) })
        val fromParam = pageLoaded(openCs(param("r2")))!!
        // A role in the param replaces the game role; vipLevel is 0 because param() sets none.
        assertEquals(listOf("r2", "法师", "30", "0", "s9"), roleKeys.map { fromParam.getString(it) })
    }

    @Test
    fun withoutUserTheAccountAndRoleFieldsAreBlankAndNullsOpenNothing() {
        initSdk()
        sdk.openCustomerService(null, param("r2"))
        sdk.openCustomerService(game, null)
        // A null game or a null param starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)
        val cs = openCs(param("r2"))
        // This runs before the real load because the shadow keeps the last evaluated script, so
        // afterwards this check would no longer read null.
        assertNull("other origins get no data", pageLoaded(cs, "https://elsewhere.example/cs.html"))
        val json = pageLoaded(cs)!!
        for (key in listOf("userId", "userName", "roleId", "roleName", "level", "gameZoneId", "language"))
            // Without a user, even the role passed in the param is left blank.
            assertEquals(key, "", json.getString(key))
        assertEquals(0, json.getInt("accountType"))
    }

    @Test
    fun backWalksThePageHistoryThenCloses() {
        initSdk()
        val cs = openCs()
        val web = shadowOf(cs.web)
        web.pushEntryToHistory(BaseCache.getInstance()["cs_url", ""])
        // Two entries leave one step back; after that step the page cannot go back, so the next
        // back key closes the activity.
        web.pushEntryToHistory(server.baseUrl + "faq.html")
        // A full key press, down then up.
        fun back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
            .forEach { cs.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals(1, web.goBackInvocations)
        assertFalse(cs.isFinishing)
        back()
        assertTrue(cs.isFinishing)
    }

    @Test
    fun fileChooserReturnsThePickedFileAndNothingOnCancel() {
        initSdk()
        val cs = openCs()
        val results = mutableListOf<Array<Uri>?>()
        fun choose(resultCode: Int, data: Intent?) {
            // The lambda serves as the ValueCallback and records each answer, null included.
            shadowOf(cs.web).webChromeClient.onShowFileChooser(cs.web, { results.add(it) }, null)
            val request = shadowOf(cs).nextStartedActivityForResult
            // The chooser starts an activity for result, and its result is fed back to the
            // activity here.
            shadowOf(cs).receiveResult(request.intent, resultCode, data)
        }
        val picked = Uri.parse("content://media/1")
        choose(Activity.RESULT_OK, Intent().setData(picked))
        choose(Activity.RESULT_CANCELED, null)
        assertEquals(listOf(picked), results[0]!!.toList())
        assertNull(results[1])
        // Each request is answered exactly once, in order.
        assertEquals(2, results.size)
    }

    @Test
    fun gameEventsReachAntiAddictionAndAnalytics() {
        config.setValue("clientAntiAddictionFlag", "1")
        server.setSwitch("is_certification_flag", true)
        initSdk()
        // Certification is on, so login has to pass the real-name page.
        login(idCard = "11010519491231002X")
        val uid = AccountManager.loginInfo!!.userId
        // Cleared so that only the calls from this ENTER_GAME are compared.
        Road7AntiAddictSDK.calls.clear()
        sdk.gameEvent(game, event(SubmitExtraDataParams.ENTER_GAME), null)
        assertEquals(listOf("syncAntiRoleInfo(r1,剑客,12,2,s1)", "syncAntiAddictStatus($uid)", "enterGame($uid)"),
            Road7AntiAddictSDK.calls)
        waitUntil("online report") { server.reports.any { it.endsWith(":1:$uid") } }
        sdk.gameEvent(game, event(SubmitExtraDataParams.CREATE_ROLE), null)
        // A padded level is trimmed to 13, a non-numeric one gives no event, and a null game sends
        // nothing.
        sdk.gameEvent(game, event(SubmitExtraDataParams.LEVEL_UP, " 13 "), null)
        sdk.gameEvent(game, event(SubmitExtraDataParams.LEVEL_UP, "x"), null)
        sdk.gameEvent(null, event(SubmitExtraDataParams.CREATE_ROLE), null)
        assertEquals(listOf("onEventCreateGameRole(r1)", "onEventUpdateLevel(13)"),
            AppLog.events.filter { it.startsWith("onEventCreate") || it.startsWith("onEventUpdate") })
        pass(1000)
        // Role and level events add no further online report.
        assertEquals(1, server.reports.size)
    }
}
