/*
 * Drives the SDK's guest, one-click, auto and silent login paths end to end, as a game would,
 * against the account server started by HostTestBase. Each test runs initSdk first, then works the
 * SDK's dialogs and activities through shared helpers. shown and hostGets poll while advancing the
 * main looper clock, tap presses a view, and authPage or sdkPage build the activity the SDK asked
 * to start. Results are read from the host call log in SDKHelper.calls, from
 * AccountManager.loginInfo and from AccountTaskManager.loginType. The SecVerify and MobSDK statics
 * are cleared before every test, because a number set on SecVerify is what sends showLogin to the
 * one-click page instead of the phone form.
 */
package com.renlara.test

import android.app.Dialog
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.mob.MobSDK
import com.mob.secverify.SecVerify
import com.mob.secverify.ui.AuthPageActivity
import com.qianqi.integrate.helper.SDKHelper
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.db.OrderDBManager
import com.renlara.sdk.db.UserDBManager
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.function.pay.bean.OrderBean
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.widgets.HeaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class GuestLoginTest : HostTestBase() {

    /**
     * URL of the agreement page on the test server; every in-game agreement link checked in this
     * class must load it.
     */
    private val clause get() = server.baseUrl + "agreement.html"

    @Before
    fun resetSecVerify() {
        // These fields are static, so a number or callback left by an earlier test would otherwise
        // send this test's showLogin to the one-click page.
        SecVerify.phoneNumber = null
        SecVerify.tokenCallback = null
        MobSDK.policyGranted = null
        MobSDK.init(app)
        AuthPageActivity.current = null
    }

    /** Lets the clock run until the top dialog shows the view [name]. */
    private fun shown(name: String): Dialog {
        // The id is resolved once. Each miss advances the main looper clock 100 ms, so the delayed
        // posts that build the dialog can run. A dialog that exists but is hidden, or lacks the
        // view, does not count.
        val id = ResourceIdUtils.getId(name)
        waitUntil(name) {
            val d = ShadowDialog.getLatestDialog()
            (d != null && d.isShowing && d.findViewById<View>(id) != null).also { if (!it) pass(100) }
        }
        return dialog()
    }

    private fun Dialog.tick() {
        // Tapping layout_check toggles the box, so it is tapped only when unticked; a blind tap
        // would untick an agreement that is already ticked.
        if (!view<CheckBox>("checkbox").isChecked) tap(view("layout_check"))
    }

    /**
     * Consumes the next started intent and returns the controller rather than the activity, so a
     * test can later hand the same SDKActivity a new intent with newIntent.
     */
    private fun sdkPage(): ActivityController<SDKActivity> =
        Robolectric.buildActivity(SDKActivity::class.java, shadowOf(app).nextStartedActivity).setup()

    /** The SecVerify stand-in page, once the SDK has asked for it. */
    private fun authPage(): AuthPageActivity {
        // Peeks without consuming, so nextActivity can then take that same intent and build the
        // page.
        waitUntil("auth page") { shadowOf(app).peekNextStartedActivity() != null }
        return nextActivity()
    }

    private fun TextView.clickLink(label: String) {
        // Picks the clickable span whose covered text equals label exactly; first throws if none
        // matches. The looper is idled afterwards so the page opened by the link is showing before
        // the caller looks at dialog().
        val text = text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == label }.onClick(this)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertWebPage(url: String, title: String) {
        // The newest dialog is the web page the link opened. Dismissing it keeps the next link's
        // page from being mistaken for this one.
        val page = dialog()
        assertEquals(title, page.view<HeaderView>("headerView").title)
        assertEquals(url, shadowOf(page.view<WebView>("webview")).lastLoadedUrl)
        page.dismiss()
    }

    /**
     * Takes the text between the first pair of parentheses of a host call, e.g.
     * "loginSuccess(1042)" gives "1042".
     */
    private fun uid(call: String) = call.substringAfter('(').substringBefore(')')

    /** Phone form → guest entry; a new guest confirms the account-image tips. Ends on the upgrade tips. */
    private fun guestEntry(new: Boolean): Dialog {
        sdk.showLogin(game, 0)
        nextActivity<SDKActivity>()
        val form = shown("tv_guest_login")
        form.tick()
        tap(form.view("tv_guest_login"))
        // Only a first-time guest gets the tips about the saved account image; a returning guest
        // goes straight to the upgrade tips.
        if (new) tap(shown("btn_confirm").view("btn_confirm"))
        return shown("btn_update")
    }

    /** Waits for the host call [prefix], letting the clock run (the progress page shows for a while). */
    private fun hostGets(prefix: String): String {
        // Unlike waitForCall, this advances the clock 100 ms on every miss, since the host call
        // only comes after the progress page's delay.
        waitUntil(prefix) { SDKHelper.calls.any { it.startsWith(prefix) }.also { if (!it) pass(100) } }
        return SDKHelper.calls.first { it.startsWith(prefix) }
    }

    /** On the SecVerify page: ticks the box and logs in. */
    private fun oneClick(page: AuthPageActivity) {
        // The box is ticked before login; without it the page only shows the agreement toast, as
        // oneClickLoginNeedsTheTickedBoxThenRegistersTheSimNumber checks.
        page.view<View>("sec_verify_page_one_key_login_checkbox").performClick()
        page.view<View>("sec_verify_page_login_login_btn").performClick()
    }

    private fun fillCode(page: Dialog, phone: String) {
        page.view<EditText>("txt_phone").setText(phone)
        tap(page.view("txt_send_code"))
        // server.lastCode stays null until the server has recorded a code for this phone, so the
        // code is typed only after that.
        waitUntil("code") { server.lastCode(phone) != null }
        page.view<EditText>("txt_verify_code").setText(server.lastCode(phone))
    }

    /**
     * The saved account image must be a single non-empty file in road7 under the app's external
     * pictures folder. Skipping the upgrade must log in with userType 0 and finish the SDK page,
     * and the host gets nothing besides the init and login calls.
     */
    @Test
    fun newGuestSavesItsAccountImageThenSkipsTheUpgradeAndLogsIn() {
        initSdk()
        sdk.showLogin(game, 0)
        val act = nextActivity<SDKActivity>()
        val form = shown("tv_guest_login")
        form.tick()
        // java.util.Timer threads are named "Timer-" plus a number. Taking the live set before the
        // guest tap isolates the one timer the tips start, and that timer must die once the tips
        // are confirmed.
        val timers = { Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive } }
        val before = timers()
        tap(form.view("tv_guest_login"))
        val tips = shown("btn_confirm")
        assertEquals("您的游客账号和密码已保存到相册，请妥善保管", tips.view<TextView>("tv_describe").text.toString())
        val images = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "road7").listFiles()!!
        assertTrue(images.single().length() > 0)
        val countdown = timers() - before.toSet()
        assertEquals(1, countdown.size)
        tap(tips.view("btn_confirm"))
        waitUntil("the countdown stops with the tips") { countdown.none { it.isAlive } }
        tap(shown("btn_update").view("btn_back"))
        val uid = uid(waitForCall("loginSuccess"))
        assertEquals(0, AccountManager.loginInfo!!.userType)
        assertTrue(act.isFinishing)
        assertEquals(listOf("initSuccess()", "loginSuccess($uid)"), SDKHelper.calls)
    }

    @Test
    fun returningGuestLogsInAgainThenUpgradesByRegisteringItsPhone() {
        initSdk()
        tap(guestEntry(new = true).view("btn_back"))
        val guest = uid(waitForCall("loginSuccess"))
        val appId = BaseCache.getInstance().appId
        // An order is stored under the guest's id so the upgrade's effect on it can be checked at
        // the end: after the phone is bound, no order for the guest id remains.
        OrderDBManager.getInstance(app).insertOrUpdate(OrderBean("O1", userId = guest.toLong(), appId = appId))
        sdk.logout(game)
        // Clearing here leaves the call log holding only what the upgrade sends, so the exact list
        // checked below has no initSuccess.
        SDKHelper.calls.clear()

        val upgrade = guestEntry(new = false)
        assertEquals(AccountTaskManager.LOGIN_TYPE_GUEST_LOGIN, AccountTaskManager.loginType)
        tap(upgrade.view("btn_update"))
        val page = shown("btn_bind")
        fillCode(page, "13700000001")
        tap(page.view("btn_bind"))
        val newUid = uid(waitForCall("loginSuccess"))
        assertNotEquals(guest, newUid)
        // The upgrade reports the old guest id and then the new id, before the login of the new
        // id.
        assertEquals(listOf("accountUpgradeCallback($guest,$newUid)", "loginSuccess($newUid)"), SDKHelper.calls)
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertEquals("13700000001", AccountManager.loginInfo!!.userName)
        assertTrue(OrderDBManager.getInstance(app).queryOrderList(appId, guest.toLong()).isEmpty())
        assertFalse(page.isShowing)
    }

    /**
     * tv_bind_account switches the page to binding the phone to the current guest account instead
     * of registering a new one.
     */
    @Test
    fun guestBindsThePhoneToItsOwnAccountAfterAWrongCode() {
        initSdk()
        tap(guestEntry(new = true).view("btn_update"))
        val page = shown("btn_bind")
        tap(page.view("tv_bind_account"))
        assertEquals("绑定手机号", page.view<TextView>("titleView").text.toString())
        val phone = "13700000002"
        fillCode(page, phone)
        val code = server.lastCode(phone)!!
        // Adds one and wraps at a million, so the wrong code always differs from the real one and
        // keeps six digits: "123456" becomes "123457", and "999999" becomes "000000".
        page.view<EditText>("txt_verify_code").setText("%06d".format((code.toInt() + 1) % 1000000))
        tap(page.view("btn_bind"))
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // The rejected code reaches no host call at all.
        assertEquals(listOf("initSuccess()"), SDKHelper.calls)
        page.view<EditText>("txt_verify_code").setText(code)
        tap(page.view("btn_bind"))
        val guest = uid(waitForCall("loginSuccess"))
        // Binding keeps the account, so the upgrade callback carries the same id twice.
        assertTrue(SDKHelper.calls.contains("accountUpgradeCallback($guest,$guest)"))
        assertEquals(1, AccountManager.loginInfo!!.userType)
        assertEquals(phone, AccountManager.loginInfo!!.telephone)
    }

    @Test
    fun guestAndOneClickEntriesFollowTheServerSwitches() {
        // initSDK reads the switches, so the second set takes effect only after initSDK is called
        // again below; that call brings no policy page because the agreement given in initSdk is
        // remembered. The first form is dismissed so that shown finds the new one.
        server.setSwitch("is_visitor_display_flag", false)
        server.setSwitch("is_support_one_click_login", true)
        initSdk()
        sdk.showLogin(game, 0)
        sdkPage()
        var form = shown("btn_login")
        assertEquals(View.GONE, form.view<View>("tv_guest_login").visibility)
        assertEquals(View.VISIBLE, form.view<View>("tv_one_click_login").visibility)
        form.dismiss()
        server.setSwitch("is_visitor_display_flag", true)
        server.setSwitch("is_silence_login_flag", true)
        server.setSwitch("is_support_one_click_login", false)
        SDKHelper.calls.clear()
        sdk.initSDK(game, config)
        waitForCall("initSuccess")
        sdk.showLogin(game, 0)
        sdkPage()
        form = shown("btn_login")
        // With silent login switched on, the guest entry stays hidden even though the visitor
        // switch is on.
        assertEquals(View.GONE, form.view<View>("tv_guest_login").visibility)
        assertEquals(View.GONE, form.view<View>("tv_one_click_login").visibility)
    }

    /**
     * A first login through the one-click page leaves a stored user. autoLogin must then log that
     * uid in again, finish its SDKActivity and start no other activity, so neither the one-click
     * page nor a form appears.
     */
    @Test
    fun autoLoginLogsTheLastUserInAgainByTokenWithoutAForm() {
        SecVerify.setPhoneNumber("13912345678")
        initSdk()
        sdk.showLogin(game, 0)
        nextActivity<SDKActivity>()
        oneClick(authPage())
        val uid = uid(hostGets("loginSuccess"))
        sdk.logout(game)
        SDKHelper.calls.clear()

        sdk.autoLogin(game)
        val act = nextActivity<SDKActivity>()
        assertEquals("loginSuccess($uid)", hostGets("loginSuccess"))
        assertEquals(AccountTaskManager.LOGIN_TYPE_AUTOLOGIN, AccountTaskManager.loginType)
        assertTrue(act.isFinishing)
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    /**
     * After a guest session, autoLogin shows the upgrade tips again and logs in as a guest. The
     * stored user is then rewritten with userType 1 and a token the server rejects. The token
     * login fails: the host gets loginFail, the same message is toasted, and the login form opens.
     */
    @Test
    fun autoLoginMapsGuestsToType2AndAFailedTokenFallsBackToTheForm() {
        initSdk()
        tap(guestEntry(new = true).view("btn_back"))
        val guest = uid(waitForCall("loginSuccess"))
        sdk.logout(game)
        SDKHelper.calls.clear()
        sdk.autoLogin(game)
        nextActivity<SDKActivity>()
        tap(shown("btn_update").view("btn_back"))
        assertEquals("loginSuccess($guest)", hostGets("loginSuccess"))
        assertEquals(AccountTaskManager.LOGIN_TYPE_GUEST_LOGIN, AccountTaskManager.loginType)

        sdk.logout(game)
        SDKHelper.calls.clear()
        val users = UserDBManager.getInstance()
        users.insertOrUpdate(users.queryUser(guest.toLong())!!.apply { userType = 1; sdkToken = "stale" })
        sdk.autoLogin(game)
        nextActivity<SDKActivity>()
        assertEquals("loginFail(0,0,登录已失效)", hostGets("loginFail"))
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast())
        shown("btn_login")
    }

    /**
     * With the silence switch on, autoLogin first asks for the agreement in a dialog, and both of
     * its links open the clause page. Confirming registers a user with userType 2 and starts no
     * activity. A later autoLogin logs the same uid in with the silence-login type. The latest
     * dialog, the agreement, is no longer showing, so it was not asked for again.
     */
    @Test
    fun silenceLoginAsksForTheAgreementOnceAndItsLinksOpenTheClause() {
        server.setSwitch("is_silence_login_flag", true)
        initSdk()
        sdk.autoLogin(game)
        val agreement = shown("tv_message")
        val message = agreement.view<TextView>("tv_message")
        message.clickLink("《用户协议》")
        assertWebPage(clause, "用户协议")
        message.clickLink("《隐私政策》")
        assertWebPage(clause, "用户协议")
        tap(agreement.view("btn_confirm"))
        val uid = uid(hostGets("loginSuccess"))
        assertEquals(2, AccountManager.loginInfo!!.userType)
        assertEquals(AccountTaskManager.LOGIN_TYPE_SILENCE_REGISTER, AccountTaskManager.loginType)
        assertNull(shadowOf(app).peekNextStartedActivity())

        sdk.logout(game)
        SDKHelper.calls.clear()
        sdk.autoLogin(game)
        assertEquals("loginSuccess($uid)", hostGets("loginSuccess"))
        assertEquals(AccountTaskManager.LOGIN_TYPE_SILENCE_LOGIN, AccountTaskManager.loginType)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun oneClickLoginNeedsTheTickedBoxThenRegistersTheSimNumber() {
        SecVerify.setPhoneNumber("13912345678")
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimOperator("46000")
        initSdk()
        sdk.showLogin(game, 0)
        val act = nextActivity<SDKActivity>()
        val page = authPage()
        // The page masks the middle four digits: 13912345678 shows as 139****5678.
        assertEquals("139****5678", page.view<TextView>("sec_verify_page_one_key_login_phone").text.toString())
        val links = page.view<TextView>("sec_verify_page_login_use_this_number")
        links.clickLink("《中国移动认证服务条款》")
        assertWebPage("https://wap.cmpassport.com/resources/html/contract.html", "协议")
        links.clickLink("《用户协议》")
        assertWebPage(clause, "用户协议")
        links.clickLink("《隐私协议》")
        assertWebPage(clause, "用户协议")
        // Login with the box still unticked only shows a toast and sends no login call to the
        // host.
        page.view<View>("sec_verify_page_login_login_btn").performClick()
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        assertNull(SDKHelper.calls.firstOrNull { it.startsWith("login") })
        oneClick(page)
        hostGets("loginSuccess")
        assertTrue(page.isFinishing)
        assertTrue(act.isFinishing)
        assertEquals("13912345678", AccountManager.loginInfo!!.userName)
        assertEquals(AccountTaskManager.LOGIN_TYPE_ONE_CLICK_LOGIN, AccountTaskManager.loginType)
    }

    /**
     * Choosing another login closes the one-click page and opens the phone form. The form's
     * one-click entry asks for SDKActivity again, and that request is handed to the running
     * activity with newIntent. The malformed number set before the second login makes that login
     * fail. The page finishes, and a new phone form replaces the old one, with no login call to
     * the host.
     */
    @Test
    fun oneClickOtherLoginAndAFailedDecryptFallBackToThePhoneForm() {
        SecVerify.setPhoneNumber("13912345678")
        server.setSwitch("is_support_one_click_login", true)
        initSdk()
        sdk.showLogin(game, 0)
        val act = sdkPage()
        val page = authPage()
        page.view<View>("sec_verify_page_one_key_login_other_tv").performClick()
        val form = shown("tv_one_click_login")
        assertTrue(page.isFinishing)
        tap(form.view("tv_one_click_login"))
        // The SDK's request to start SDKActivity is handed to the running activity with newIntent,
        // so this test keeps one SDKActivity throughout.
        act.newIntent(shadowOf(app).nextStartedActivity)
        val again = authPage()
        SecVerify.setPhoneNumber("139-bad")
        oneClick(again)
        waitUntil("fallback") { again.isFinishing }
        assertTrue(shown("btn_login") !== form)
        assertFalse(form.isShowing)
        assertEquals(listOf("initSuccess()"), SDKHelper.calls)
    }
}
