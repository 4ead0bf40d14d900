/*
 * Exercises the SDK's personal centre end to end: which rows it shows for each user kind and
 * server switch, account switching, top-up history, guest upgrade, password change, phone binding,
 * real-name verification, back navigation and logout. The helpers build on one another. loginForm
 * opens the phone form with the agreement ticked, enterCode waits for a fresh code from the
 * server, and loggingIn wraps any steps and waits until one more loginSuccess call is recorded
 * than before. openCentre keeps the centre activity, so closeReports can check that closing it
 * reports the expected code and finishes it. Most waits go through await, so the SDK's delayed
 * posts run while a condition is polled.
 */
package com.renlara.test

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.mob.secverify.SecVerify
import com.qianqi.integrate.bean.PayParams
import com.qianqi.integrate.helper.SDKHelper
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.utils.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.Period

class PersonalCenterTest : HostTestBase() {
    private val p1 = "13800138000"
    private val p2 = "13900139000"
    private lateinit var centreActivity: SDKActivity
    private lateinit var login: ActivityController<SDKActivity>

    @Before
    fun resetStandIns() {
        SecVerify.phoneNumber = null // no SIM: the login opens on the phone form
        // Tests that pay depend on this status ending in payFail(6001,...); the top-up history
        // test waits for exactly that before opening the centre.
        PayTask.nextResultStatus = "6001"
    }

    /** Waits while the main looper's clock runs too (the SDK's delayed posts). */
    private fun await(what: String, done: () -> Boolean) = waitUntil(what) { pass(100); done() }

    /**
     * Returns false instead of failing when the dialog lacks the view, so await can poll for a
     * page by the name of one of its views.
     */
    private fun Dialog.has(name: String) = findViewById<View>(ResourceIdUtils.getId(name)) != null
    private fun Dialog.text(name: String) = view<TextView>(name).text.toString()
    private fun Dialog.shown(name: String) = view<View>(name).visibility == View.VISIBLE
    /**
     * Expected texts come from the app's own string resources, including format arguments, so
     * assertions compare against exactly what the SDK displays.
     */
    private fun str(name: String, vararg args: Any) = app.getString(ResourceIdUtils.getStringId(name), *args)
    private fun count(call: String) = SDKHelper.calls.count { it.startsWith(call) }
    /**
     * Fails with a null-pointer error when nobody is logged in, so tests read it only after a
     * login has completed.
     */
    private val user get() = AccountManager.loginInfo!!

    /** The SDK's login dialog (phone form), agreement ticked. */
    private fun loginForm(): Dialog {
        // The SDK is initialised at most once per test; the is_init cache flag shows whether an
        // earlier helper already did it.
        if (BaseCache.getInstance()["is_init", false] != true) initSdk()
        sdk.showLogin(game, 0)
        // Kept in a field so the real-name test can later deliver a new intent to this same login
        // activity.
        login = Robolectric.buildActivity(SDKActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        await("phone form") { dialog().has("tv_guest_login") }
        return dialog().also { it.view<CheckBox>("checkbox").isChecked = true }
    }

    /** Types [phone] into [d]'s code view, sends a code and types the code the server sent. */
    private fun enterCode(d: Dialog, phone: String) {
        // The previous code is remembered so the wait ends only when a new code for this phone
        // arrives, not on one left over from an earlier send.
        val old = server.lastCode(phone)
        d.view<EditText>("txt_phone").setText(phone)
        tap(d.view("txt_send_code"))
        await("code for $phone") { server.lastCode(phone).let { it != null && it != old } }
        d.view<EditText>("txt_verify_code").setText(server.lastCode(phone))
    }

    private fun loggingIn(steps: () -> Unit) {
        // Counting first and then waiting for a higher count lets a second login in the same test,
        // after a logout, wait for its own success.
        val n = count("loginSuccess")
        steps()
        await("login") { count("loginSuccess") > n }
    }

    /**
     * then runs inside loggingIn, so pages that appear before the login completes, such as the
     * real-name page, can be handled before the wait.
     */
    private fun phoneLogin(phone: String, then: () -> Unit = {}) = loggingIn {
        val form = loginForm()
        enterCode(form, phone)
        tap(form.view("btn_login"))
        then()
    }

    /** New guest: past the saved-account notice and the upgrade tips ("not now"). */
    private fun guestLogin() = loggingIn {
        tap(loginForm().view("tv_guest_login"))
        await("save notice") { dialog().has("tv_describe") }
        pass(6000)
        tap(dialog().view("btn_confirm"))
        await("upgrade tips") { dialog().has("btn_update") }
        tap(dialog().view("btn_back"))
    }

    /** The account form (or, with [register], the registration form behind it), filled and sent. */
    private fun accountForm(name: String, password: String, register: Boolean = false) {
        tap(loginForm().view("tv_account_login"))
        await("account form") { dialog().has("loginView") }
        // The registration form sits behind the account form and has its own agreement checkbox,
        // which must be ticked as well.
        if (register) {
            tap(dialog().view("tv_account_register"))
            await("register form") { dialog().has("registerView") }
            dialog().view<CheckBox>("checkbox").isChecked = true
        }
        val d = dialog()
        d.view<EditText>("txt_account").setText(name)
        d.view<EditText>("txt_password").setText(password)
        tap(d.view(if (register) "btn_register" else "btn_login"))
    }

    /** PocketSDK.openPersonalCenter, the centre started as the system would. */
    private fun openCentre(): Dialog {
        sdk.openPersonalCenter(game, "")
        // Stored for closeReports, which checks that this activity is finishing.
        centreActivity = nextActivity()
        await("personal centre") { dialog().has("tv_account") }
        return dialog()
    }

    private fun closeReports(c: Dialog, code: Int) {
        tap(c.view("cg_header_right"))
        // The callback must be the last recorded call, so closing may not report anything after
        // it.
        assertEquals("personalCenterCallback($code)", SDKHelper.calls.last())
        assertFalse(c.isShowing)
        assertTrue(centreActivity.isFinishing)
    }

    @Test
    fun centreShowsAccountDeviceIdAndTheNormalUsersRows() {
        // A fixed ANDROID_ID lets the test check both the device field and the text copied to the
        // clipboard.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        phoneLogin(p1)
        val c = openCentre()
        assertEquals(p1, c.text("tv_account"))
        assertEquals("a1b2c3d4", c.text("tv_device"))
        assertEquals(str("txt_have_bind", Util.maskPhone(p1)), c.text("txt_safe_warn"))
        // The booleans pair with the names in order: a phone user sees the password, safety and
        // charge rows but not the guest-bind or real-name rows.
        assertEquals(listOf(true, true, true, false, false),
            listOf("layout_change_psw", "layout_safe_set", "btn_check_charge", "layout_guest_bind",
                "layout_real_name_auth").map { c.shown(it) })
        tap(c.view("btn_copy"))
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("a1b2c3d4", clip.getItemAt(0).text.toString())
        closeReports(c, 1)
    }

    @Test
    fun switchesHideRowsAndABoundPhoneWithoutRebindingIsInert() {
        // With these three switches off, the password and charge rows are hidden. Tapping safety
        // setting then leaves a phone-bound user on the centre's main page.
        server.setSwitch("is_change_password_flag", false)
        server.setSwitch("is_charge_history_flag", false)
        server.setSwitch("is_rest_bind_contact_flag", false)
        phoneLogin(p1)
        val c = openCentre()
        assertFalse(c.shown("layout_change_psw"))
        assertFalse(c.shown("btn_check_charge"))
        assertTrue(c.shown("layout_safe_set"))
        tap(c.view("layout_safe_set"))
        assertTrue(c.has("tv_account"))
    }

    @Test
    fun withoutLoginNeitherTheCentreNorLogoutRuns() {
        initSdk()
        val toasts = ShadowToast.shownToastCount()
        sdk.openPersonalCenter(game, "")
        assertNull(shadowOf(app).nextStartedActivity)
        sdk.logout(game)
        // Both calls are refused with one toast each, so the count rises by exactly two and
        // neither callback is recorded.
        assertEquals(toasts + 2, ShadowToast.shownToastCount())
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertEquals(0, count("logoutSuccessCallback") + count("personalCenterCallback"))
    }

    @Test
    fun normalUserSwitchesAtOnceAndTheCentreCloses() {
        phoneLogin(p1)
        val c = openCentre()
        // A phone user switches without confirmation. The centre closes and doSwitch(true) follows
        // without any personalCenterCallback.
        tap(c.view("btn_visitor_switch"))
        assertFalse(c.isShowing)
        assertTrue(centreActivity.isFinishing)
        await("switch") { "doSwitch(true)" in SDKHelper.calls }
        assertEquals(0, count("personalCenterCallback"))
    }

    @Test
    fun silenceUserConfirmsBeforeSwitching() {
        // With silent login on, autoLogin only needs the agreement confirmed, and it yields
        // userType 2.
        server.setSwitch("is_silence_login_flag", true)
        initSdk()
        loggingIn {
            sdk.autoLogin(game)
            await("agreement") { dialog().has("tv_message") }
            tap(dialog().view("btn_confirm"))
        }
        assertEquals(2, user.userType)
        val c = openCentre()
        assertTrue(c.shown("layout_guest_bind"))
        assertFalse(c.shown("layout_change_psw"))
        tap(c.view("btn_visitor_switch"))
        assertEquals(str("txt_silence_update_tips"), dialog().text("tv_describe"))
        // Cancelling leaves the centre open and starts no switch. The second attempt, once
        // confirmed, closes the centre and switches.
        tap(dialog().view("btn_cancel"))
        pass(1000)
        assertTrue(c.isShowing)
        assertEquals(0, count("doSwitch"))
        tap(c.view("btn_visitor_switch"))
        tap(dialog().view("btn_confirm"))
        await("switch") { "doSwitch(true)" in SDKHelper.calls }
        assertFalse(c.isShowing)
    }

    @Test
    fun topUpHistoryListsThisUsersUnpaidOrderOnly() {
        phoneLogin(p1)
        // The 6001 status leaves this order unpaid. The history must list it for p1 and show the
        // empty view for p2 after logging in as p2.
        sdk.pay(game, PayParams("cp-1", "gem60", "60钻石", 600, ""))
        nextActivity<SDKActivity>()
        await("pay page") { dialog().has("btn_pay") }
        tap(dialog().view("btn_pay"))
        await("unpaid") { count("payFail(6001") > 0 }
        var c = openCentre()
        tap(c.view("btn_check_charge"))
        val list = c.view<ListView>("lv_order")
        assertEquals(1, list.adapter.count)
        assertFalse(c.shown("tv_empty"))
        val row = (list.adapter.getView(0, null, list) as TextView).text.toString()
        // The row text is passed as the failure message, so a mismatch prints what the row
        // actually shows.
        assertTrue(row, row.contains("60钻石") && row.contains("6.00") && row.contains(server.orders[0]["orderId"] as String))
        closeReports(c, 1)
        sdk.logout(game)
        phoneLogin(p2)
        c = openCentre()
        tap(c.view("btn_check_charge"))
        assertEquals(0, c.view<ListView>("lv_order").adapter.count)
        assertTrue(c.shown("tv_empty"))
    }

    @Test
    fun guestBindRegistersANormalAccountAndReportsTwo() {
        guestLogin()
        val guest = user
        assertEquals(0, guest.userType)
        val c = openCentre()
        assertTrue(c.shown("layout_guest_bind"))
        assertFalse(c.shown("layout_change_psw"))
        tap(c.view("layout_guest_bind"))
        await("bind page") { c.has("btn_bind") }
        // A guest's bind page opens in registration mode, which the button text shows.
        assertEquals(str("txt_register_game"), c.text("btn_bind"))
        enterCode(c, p2)
        c.view<CheckBox>("checkbox").isChecked = true
        tap(c.view("btn_bind"))
        await("upgrade") { user.userType == 1 && c.has("tv_account") }
        assertEquals(p2, user.telephone)
        // The upgrade keeps the guest's password, reports the old and new userId, turns on the
        // password row and makes closing report 2.
        assertEquals(guest.pwd, user.pwd)
        assertTrue("accountUpgradeCallback(${guest.userId},${user.userId})" in SDKHelper.calls)
        assertEquals(p2, c.text("tv_account"))
        assertTrue(c.shown("layout_change_psw"))
        closeReports(c, 2)
    }

    @Test
    fun changedPasswordLogsInAndTheOldOneFails() {
        phoneLogin(p1)
        val old = user.pwd!!
        val c = openCentre()
        tap(c.view("layout_change_psw"))
        await("password page") { c.has("txt_old_password") }
        c.view<EditText>("txt_old_password").setText("wrong999")
        c.view<EditText>("txt_new_password").setText("newpass88")
        tap(c.view("btn_confirm"))
        // A wrong old password ends with the net_error_1001 toast, and the password page stays
        // open for another try.
        await("refused") { ShadowToast.getTextOfLatestToast() == str("net_error_1001") }
        assertTrue(c.has("txt_old_password"))
        c.view<EditText>("txt_old_password").setText(old)
        tap(c.view("btn_confirm"))
        await("changed") { c.has("tv_account") }
        assertEquals(str("txt_change_password_success"), ShadowToast.getTextOfLatestToast())
        closeReports(c, 1)
        sdk.logout(game)
        // After the change, the old password fails with the same toast. The account form comes
        // back, and the new password logs in.
        accountForm(p1, old)
        await("login failure") { count("loginFail") > 0 }
        assertEquals(str("net_error_1001"), ShadowToast.getTextOfLatestToast())
        await("account form again") { dialog().has("loginView") }
        loggingIn {
            dialog().view<EditText>("txt_password").setText("newpass88")
            tap(dialog().view("btn_login"))
        }
        assertEquals(p1, user.userName)
    }

    @Test
    fun safeSettingBindsAPhoneToAnAccountWithoutOneAndReportsThree() {
        // A freshly registered account has no phone. The centre shows the safety warning and
        // refuses the password row with a toast until a phone is bound.
        loggingIn { accountForm("player01", "abc12345", register = true) }
        val c = openCentre()
        assertEquals(str("txt_warning_safe"), c.text("txt_safe_warn"))
        tap(c.view("layout_change_psw"))
        assertEquals(str("txt_check_binding_state"), ShadowToast.getTextOfLatestToast())
        tap(c.view("layout_safe_set"))
        await("safe setting") { c.has("btn_ok1") }
        enterCode(c, p2)
        // The count-down disabling the send button shows the code request went out before the code
        // field is changed.
        await("count-down") { !c.view<TextView>("txt_send_code").isEnabled }
        val code = c.view<EditText>("txt_verify_code").text.toString()
        // Adds one to the received code modulo a million and pads it to six digits. A code of
        // 999999 becomes 000000, so the wrong code keeps the right length but never matches.
        c.view<EditText>("txt_verify_code").setText(String.format("%06d", (code.toInt() + 1) % 1000000))
        tap(c.view("btn_ok1"))
        await("wrong code") { ShadowToast.getTextOfLatestToast() == str("net_error_1004") }
        assertTrue(c.has("btn_ok1"))
        c.view<EditText>("txt_verify_code").setText(code)
        tap(c.view("btn_ok1"))
        await("bound") { c.has("tv_account") }
        assertEquals(p2, user.telephone)
        assertEquals(str("txt_have_bind", Util.maskPhone(p2)), c.text("txt_safe_warn"))
        closeReports(c, 3)
    }

    @Test
    fun changeBindingChecksTheOldPhoneThenStoresTheNewOne() {
        phoneLogin(p1)
        val c = openCentre()
        tap(c.view("layout_safe_set"))
        // A user who already has a phone must first confirm the old number: a code is sent to p1
        // and accepted through btn_next before the new phone step.
        await("old phone step") { c.has("btn_next") }
        val old = server.lastCode(p1)
        tap(c.view("txt_send_code"))
        await("code to the old phone") { server.lastCode(p1) != old }
        c.view<EditText>("txt_verify_code").setText(server.lastCode(p1))
        tap(c.view("btn_next"))
        await("new phone step") { c.has("btn_confirm") }
        enterCode(c, p2)
        tap(c.view("btn_confirm"))
        await("changed") { c.has("tv_account") }
        assertEquals(p2, user.telephone)
        assertEquals(str("txt_have_bind", Util.maskPhone(p2)), c.text("txt_safe_warn"))
        closeReports(c, 1)
    }

    @Test
    fun realNameRowVerifiesTheUserAndReportsZero() {
        // With certification on and not skippable, login itself opens the real-name page, which
        // the test closes to finish logging in.
        server.setSwitch("is_certification_flag", true)
        server.setSwitch("is_certification_skip_flag", false)
        phoneLogin(p1) {
            // SDKActivity is singleTop: the real-name page reaches the login activity as a new intent
            await("real-name at login") { shadowOf(app).peekNextStartedActivity() != null }
            login.newIntent(shadowOf(app).nextStartedActivity)
            await("real-name page") { dialog().has("realNameAuthView") }
            tap(dialog().view("cg_header_right"))
        }
        val c = openCentre()
        assertEquals(str("txt_warning_auth"), c.text("txt_auth_warn"))
        tap(c.view("layout_real_name_auth"))
        await("real-name page") { c.has("realNameAuthView") }
        c.view<EditText>("txt_real_name").setText("张三")
        c.view<EditText>("txt_identity").setText("110105199003071239")
        tap(c.view("btn_submit"))
        tap(dialog().view("btn_confirm"))
        await("verified") { user.verified == 200 && c.has("tv_account") }
        // The expected age counts whole years from the birth date given in the test to today, so
        // the assertion holds on any run date; verified must also reach 200.
        assertEquals(Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).years, user.age)
        assertEquals(str("txt_have_auth"), c.text("txt_auth_warn"))
        closeReports(c, 0)
    }

    @Test
    fun backUnwindsTheInnerStackThenTheCentreThenCloses() {
        guestLogin()
        val c = openCentre()
        tap(c.view("layout_guest_bind"))
        await("bind page") { c.has("tv_bind_account") }
        // This tap switches the bind page to binding mode. Each header-left tap then unwinds one
        // level: back to registration mode, then to the centre page, then out with code 1.
        tap(c.view("tv_bind_account"))
        assertEquals(str("txt_bing_game"), c.view<Button>("btn_bind").text.toString())
        tap(c.view("cg_header_left"))
        assertEquals(str("txt_register_game"), c.view<Button>("btn_bind").text.toString())
        tap(c.view("cg_header_left"))
        assertTrue(c.has("tv_account"))
        tap(c.view("cg_header_left"))
        assertEquals("personalCenterCallback(1)", SDKHelper.calls.last())
        assertTrue(centreActivity.isFinishing)
    }

    @Test
    fun logoutClearsTheUserAndTellsTheHost() {
        phoneLogin(p1)
        sdk.logout(game)
        waitForCall("logoutSuccessCallback")
        assertFalse(AccountManager.loginState)
        // Each default differs from the expected value, so a missing key would fail the check
        // instead of passing by default.
        assertEquals("-1", BaseCache.getInstance()["player_user_id", ""])
        assertEquals("", BaseCache.getInstance()["player_token", "x"])
        assertEquals(false, BaseCache.getInstance()["is_login", true])
    }
}
