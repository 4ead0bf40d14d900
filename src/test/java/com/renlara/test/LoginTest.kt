/*
 * Tests the phone-code, account-password, register and forgotten-password forms of the login page,
 * along with its saved-account drop-downs and agreement links. Forms are found with page, which
 * polls the shown dialogs while advancing the clock. A form rebuilt after a failure is told apart
 * from the old one by identity. Results are read from the host call log,
 * SDKHelper.lastLoginResult, AccountManager.loginInfo, and toasts compared with string resources
 * looked up by name.
 */
package com.renlara.test

import android.app.Dialog
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.mob.secverify.SecVerify
import com.qianqi.integrate.helper.SDKHelper
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.db.UserDBManager
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.task.account.AccountTaskManager
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.ui.content.AccountUpdateContent
import com.renlara.sdk.widgets.HeaderView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : HostTestBase() {

    private val phone = "13800138000"

    @Before
    fun noOneClick() {
        // With no SecVerify number, showLogin opens the phone form that these tests start from.
        // JUnit runs this after HostTestBase's own @Before.
        SecVerify.phoneNumber = null
    }

    /**
     * Login with the box unticked only shows the agreement toast. Once it is ticked, the phone is
     * new to the server, so the login type is register-and-login. The success popup shows the
     * phone, and the exInfo JSON the host gets carries verified and age, both 0 here.
     */
    @Test
    fun phoneCodeLoginReachesTheHostWithVerifiedAndAge() {
        initSdk()
        val form = openLogin()
        type(form, "txt_phone", phone)
        tap(form.view("txt_send_code"))
        until("code sent") { server.lastCode(phone) != null }
        // the count-down holds the send button
        until("count-down") { !form.view<View>("txt_send_code").isEnabled }
        type(form, "txt_verify_code", server.lastCode(phone)!!)
        tap(form.view("btn_login"))
        assertEquals(text("txt_read_user_agreement_check"), ShadowToast.getTextOfLatestToast())
        tap(form.view("layout_check"))
        tap(form.view("btn_login"))
        assertEquals(phone, page("txt_account").view<TextView>("txt_account").text.toString())
        assertEquals(AccountTaskManager.LOGIN_TYPE_PHONE_REGISTER_AND_LOGIN, AccountTaskManager.loginType)
        until("success popup") { shadowOf(app).latestPopupWindow != null }
        val popup = shadowOf(app).latestPopupWindow.contentView
        assertEquals(phone, popup.findViewById<TextView>(ResourceIdUtils.getId("txt_user_name")).text.toString())
        val call = call("loginSuccess")
        val result = SDKHelper.lastLoginResult
        assertEquals("loginSuccess(${result.userId})", call)
        assertEquals(AccountManager.loginInfo!!.userId.toString(), result.userId)
        val exInfo = JSONObject(result.exInfo)
        assertEquals(0, exInfo.getInt("verified"))
        assertEquals(0, exInfo.getInt("age"))
        assertEquals(phone, AccountManager.loginInfo!!.telephone)
    }

    /**
     * Empty and malformed phones are refused before any code is sent. A wrong code then gives
     * loginFail and brings back a new phone form holding the typed phone and code. With the
     * certification switch on, the right code opens the real-name page, and loginSuccess is never
     * sent.
     */
    @Test
    fun phoneFormChecksThePhoneAWrongCodeFailsAndCertificationIsReached() {
        server.setSwitch("is_certification_flag", true)
        initSdk()
        val form = openLogin()
        tap(form.view("txt_send_code"))
        assertEquals(text("txt_hint_phone"), ShadowToast.getTextOfLatestToast())
        // A number starting with 2 is refused with the check-phone toast.
        type(form, "txt_phone", "23800138000")
        tap(form.view("txt_send_code"))
        assertEquals(text("txt_check_phone"), ShadowToast.getTextOfLatestToast())
        type(form, "txt_phone", phone)
        tap(form.view("txt_send_code"))
        until("code sent") { server.lastCode(phone) != null }
        val code = server.lastCode(phone)!!
        // Picks a code that cannot equal the real one: "000000", or "111111" when the real code is
        // "000000".
        val wrong = if (code == "000000") "111111" else "000000"
        type(form, "txt_verify_code", wrong)
        tap(form.view("layout_check"))
        tap(form.view("btn_login"))
        assertTrue(call("loginFail").startsWith("loginFail(0,0,"))
        assertEquals(text("net_error_1004"), ShadowToast.getTextOfLatestToast())
        // back to a new phone form, filled with what was typed
        val again = page("verifyCodeView")
        assertTrue(again !== form && again.isShowing)
        assertEquals(phone, again.view<EditText>("txt_phone").text.toString())
        assertEquals(wrong, again.view<EditText>("txt_verify_code").text.toString())
        type(again, "txt_verify_code", code)
        tap(again.view("btn_login"))
        // is_certification_flag on: the real-name page opens instead of the host login
        until("real-name page") { shadowOf(app).peekNextStartedActivity() != null }
        nextActivity<SDKActivity>()
        assertNotNull(page("fragment_real_name_auth"))
        assertFalse(SDKHelper.calls.any { it.startsWith("loginSuccess") })
    }

    /**
     * A wrong password gives loginFail and a rebuilt account form that keeps the account name. The
     * right password then logs in the id that register returned.
     */
    @Test
    fun accountLoginWrongPasswordReturnsFilledThenRightPasswordLogsIn() {
        initSdk()
        val userId = register("player01", "secret1")
        sdk.logout(game)
        SDKHelper.calls.clear()
        var form = accountForm()
        type(form, "txt_account", "player01")
        type(form, "txt_password", "secret2")
        tap(form.view("btn_login"))
        assertTrue(call("loginFail").startsWith("loginFail(0,0,"))
        assertEquals(text("net_error_1001"), ShadowToast.getTextOfLatestToast())
        form = page("loginView")
        assertEquals("player01", form.view<EditText>("txt_account").text.toString())
        type(form, "txt_password", "secret1")
        tap(form.view("btn_login"))
        assertEquals("loginSuccess($userId)", call("loginSuccess"))
    }

    /**
     * The account saved by register fills the field when its row is picked. The row's second child
     * removes it from both the field and the user database.
     */
    @Test
    fun savedAccountsDropDownFillsAndDeletes() {
        initSdk()
        register("player01", "secret1")
        val form = accountForm()
        type(form, "txt_account", "")
        tap(form.view("image_acc_select"))
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        assertEquals(1, list.adapter.count)
        val row = list.adapter.getView(0, null, list) as ViewGroup
        list.performItemClick(row, 0, 0)
        assertEquals("player01", form.view<EditText>("txt_account").text.toString())
        tap(form.view("image_acc_select"))
        row.getChildAt(1).performClick()
        assertEquals("", form.view<EditText>("txt_account").text.toString())
        assertTrue(UserDBManager.getInstance().queryAllUser().isEmpty())

        // Four saved accounts of each kind: both drop-downs list three, every time they open
        val users = UserDBManager.getInstance()
        // Eight users are stored, four under each of the two accountType values used here, so each
        // drop-down has more saved accounts than it shows.
        for (i in 1..4) {
            users.insertOrUpdate(UserInfo().apply { userId = 100L + i; userName = "player0$i"; userType = 1 })
            users.insertOrUpdate(UserInfo().apply { userId = 200L + i; userName = "1370000000$i"; userType = 1; accountType = 12 })
        }
        // Each round opens the drop-down, checks its count and closes it with a second tap, twice,
        // so a list that changes when reopened fails.
        fun listsThree(d: Dialog) = repeat(2) {
            tap(d.view("image_acc_select"))
            assertEquals(3, (shadowOf(app).latestPopupWindow.contentView as ListView).adapter.count)
            tap(d.view("image_acc_select"))
        }
        listsThree(form)
        tap(form.view("btn_back"))
        listsThree(page("verifyCodeView"))
    }

    /**
     * The box is already ticked when the form opens, so the first tap unticks it. Each attempt
     * types both fields, taps register and expects the named toast. The rejected inputs are
     * accounts of 5 and 19 characters or starting with a digit, and passwords of 5 and 21
     * characters. A taken name reaches the server, ends in loginFail and brings back a new
     * register form that keeps the name.
     */
    @Test
    fun registerFormRulesAndATakenName() {
        initSdk()
        register("taken001", "secret1")
        sdk.logout(game)
        tap(accountForm().view("tv_account_register"))
        val form = page("registerView")
        fun attempt(account: String, password: String, toast: String) {
            type(form, "txt_account", account)
            type(form, "txt_password", password)
            tap(form.view("btn_register"))
            assertEquals(text(toast), ShadowToast.getTextOfLatestToast())
        }
        // the agreement ticked once stays ticked
        val box = form.view<android.widget.CheckBox>("checkbox")
        assertTrue(box.isChecked)
        tap(form.view("layout_check"))
        attempt("abc123", "secret1", "txt_read_user_agreement_check")
        tap(form.view("layout_check"))
        attempt("", "secret1", "txt_account_empty")
        attempt("1abcdef", "secret1", "txt_account_letter_start")
        attempt("abc12", "secret1", "txt_account_format_error")
        attempt("a" + "b".repeat(18), "secret1", "txt_account_format_error")
        attempt("abc123", "", "txt_password_empty")
        attempt("abc123", "12345", "txt_password_register_format_error")
        attempt("abc123", "1".repeat(21), "txt_password_register_format_error")
        SDKHelper.calls.clear()
        type(form, "txt_account", "taken001")
        type(form, "txt_password", "secret1")
        tap(form.view("btn_register"))
        call("loginFail")
        assertEquals(text("net_error_1003"), ShadowToast.getTextOfLatestToast())
        val back = page("registerView")
        assertTrue(back !== form)
        assertEquals("taken001", back.view<EditText>("txt_account").text.toString())
    }

    /**
     * phoneLogin leaves the phone registered. The reset code is told apart from the login code by
     * waiting for lastCode to change. The account step and the code step share one dialog. The
     * reset ends on a filled account form where the old password now fails and the new one logs
     * in.
     */
    @Test
    fun forgottenPasswordResetsThroughTheBoundPhone() {
        initSdk()
        phoneLogin()
        val oldPassword = AccountManager.loginInfo!!.pwd
        val firstCode = server.lastCode(phone)
        tap(accountForm().view("tv_fogret_pwd"))
        val step1 = page("fragment_forget_password")
        type(step1, "txt_account", phone)
        tap(step1.view("btn_next"))
        val step2 = page("txt_phone_tips")
        assertEquals(step1, step2)
        assertTrue(step2.view<TextView>("txt_phone_tips").text.contains("138****8000"))
        tap(step2.view("txt_send_code"))
        until("reset code") { server.lastCode(phone) != firstCode }
        type(step2, "txt_verify_code", server.lastCode(phone)!!)
        tap(step2.view("btn_next"))
        val step3 = page("btn_confirm")
        type(step3, "txt_password", "fresh123")
        tap(step3.view("btn_confirm"))
        var form = page("loginView")
        assertEquals(text("txt_reset_password_success"), ShadowToast.getTextOfLatestToast())
        assertEquals(phone, form.view<EditText>("txt_account").text.toString())
        assertEquals("fresh123", form.view<EditText>("txt_password").text.toString())
        type(form, "txt_password", oldPassword)
        tap(form.view("btn_login"))
        assertTrue(call("loginFail").startsWith("loginFail(0,0,"))
        form = page("loginView")
        type(form, "txt_password", "fresh123")
        tap(form.view("btn_login"))
        call("loginSuccess")
        assertEquals(phone, AccountManager.loginInfo!!.userName)
    }

    @Test
    fun agreementLinksOpenTheClausePage() {
        initSdk()
        val url = server.baseUrl + "agreement.html"
        openAgreements(openLogin(), url)
        tap(page("verifyCodeView").view("tv_account_login"))
        tap(page("loginView").view("tv_account_register"))
        openAgreements(page("registerView"), url)
        AccountUpdateContent.newInstance(game, UserInfo().apply { userId = 1; userName = "guest000001" }, null).show()
        openAgreements(page("tv_bind_account"), url)
    }

    // ---------------------------------------------------------------- helpers

    /** Taps both links of the form's agreement text; each opens the clause page titled as the user agreement. */
    private fun openAgreements(form: Dialog, url: String) {
        // Each link's page is the newest dialog once the looper idles. It is dismissed before the
        // next link so that getLatestDialog returns the next page.
        val text = form.view<TextView>("tv_already_read")
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)
        for (span in spans) {
            span.onClick(text)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val web = ShadowDialog.getLatestDialog()
            assertEquals(text("txt_game_user_agreement"), web.view<HeaderView>("headerView").title)
            assertEquals(url, shadowOf(web.view<WebView>("webview")).lastLoadedUrl)
            web.dismiss()
        }
    }

    /**
     * Resolves a string resource by name, so the expected toasts follow the resource text.
     */
    private fun text(name: String) = app.getString(ResourceIdUtils.getStringId(name))

    /** Waits while letting fake time pass (the SDK's delayed posts). */
    private fun until(what: String, done: () -> Boolean) = waitUntil(what) { pass(100); done() }

    /**
     * Works like waitForCall, except that each poll lets 100 ms of clock time pass.
     */
    private fun call(prefix: String): String {
        until(prefix) { SDKHelper.calls.any { it.startsWith(prefix) } }
        return SDKHelper.calls.first { it.startsWith(prefix) }
    }

    /** The newest showing dialog holding a view named [id]. */
    private fun page(id: String): Dialog {
        // Searches from the newest shown dialog backwards. A dismissed dialog still in the list is
        // skipped because it is not showing, and the search keeps polling until a match appears or
        // waitUntil times out.
        var d: Dialog? = null
        until(id) {
            d = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(ResourceIdUtils.getId(id)) != null }
            d != null
        }
        return d!!
    }

    private fun type(d: Dialog, id: String, value: String) = d.view<EditText>(id).setText(value)

    private fun openLogin(): Dialog {
        sdk.showLogin(game, 0)
        nextActivity<SDKActivity>()
        return page("verifyCodeView")
    }

    /**
     * Opens the phone form and switches from it to the account form.
     */
    private fun accountForm(): Dialog {
        tap(openLogin().view("tv_account_login"))
        return page("loginView")
    }

    /** Registers through the register form; returns the new user id the host got. */
    private fun register(account: String, password: String): String {
        tap(accountForm().view("tv_account_register"))
        val form = page("registerView")
        type(form, "txt_account", account)
        type(form, "txt_password", password)
        tap(form.view("layout_check"))
        tap(form.view("btn_register"))
        // The returned id is taken from the last login result the host got, which this register's
        // loginSuccess has just set.
        call("loginSuccess")
        return SDKHelper.lastLoginResult.userId
    }

    /** Phone + code login, as the phone form does it. */
    private fun phoneLogin() {
        val form = openLogin()
        type(form, "txt_phone", phone)
        tap(form.view("txt_send_code"))
        until("code sent") { server.lastCode(phone) != null }
        type(form, "txt_verify_code", server.lastCode(phone)!!)
        tap(form.view("layout_check"))
        tap(form.view("btn_login"))
        call("loginSuccess")
        // The call log is cleared at the end so the caller's later checks see only its own calls.
        SDKHelper.calls.clear()
    }
}
