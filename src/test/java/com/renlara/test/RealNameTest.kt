/*
 * Robolectric tests of the real-name step, in which a name and resident ID are checked before the
 * host gets a login or openVerify answer. reset turns certification on and skipping off on the
 * test server and clears SecVerify's SIM number, so checkSupport fails and login goes through the
 * phone form. settle keeps running pass and deliver until a condition holds, and deliver turns
 * each started intent into a live SDKActivity. Outcomes are read from SDKHelper.calls, the latest
 * toast and AccountManager.loginInfo.
 */
package com.renlara.test

import android.view.View
import android.widget.EditText
import com.mob.secverify.SecVerify
import com.qianqi.integrate.helper.SDKHelper
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.ui.activity.SDKActivity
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
import java.time.format.DateTimeFormatter

class RealNameTest : HostTestBase() {
    private var top: ActivityController<SDKActivity>? = null

    @Before
    fun reset() {
        SecVerify.phoneNumber = null
        // With skipping off the page keeps its close button, which closePage and the refusal cases
        // tap; the INVISIBLE check further down covers the flag turned on.
        server.setSwitch("is_certification_flag", true)
        server.setSwitch("is_certification_skip_flag", false)
    }

    @Test
    fun loginShowsTheRealNamePageBeforeTheHostHearsOfIt() {
        initSdk()
        login("13800000001")
        assertTrue(page())
        // While the page shows, no call starting with login has reached the host, so the host
        // hears of the login only after verification.
        assertFalse(SDKHelper.calls.any { it.startsWith("login") })
        val form = dialog()
        verify("张三", id(25))
        settle { "loginSuccess(100001)" in SDKHelper.calls }
        assertEquals("{\"verified\":200,\"age\":25}", SDKHelper.lastLoginResult.exInfo)
        assertFalse(form.isShowing)
        // already verified: the success comes at once
        sdk.openVerify(game, "")
        assertEquals("openVerifyCallback(1,{\"age\":25})", SDKHelper.calls.last())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun openVerifyChecksNameAndIdThenTheServerGivesTheAge() {
        initSdk()
        login("13800000002")
        closePage()
        assertEquals("已取消实名认证", ShadowToast.getTextOfLatestToast())
        assertEquals("{\"verified\":0,\"age\":0}", SDKHelper.lastLoginResult.exInfo)
        sdk.openVerify(game, "")
        settle(::page)
        val d = dialog()
        // Only the latest toast is compared, so each case must raise its own toast. The last case
        // keeps a valid id(30) but flips its check character to '1' if it was '0' and to '0'
        // otherwise, so it never matches.
        for ((name, id, toast) in listOf(
            Triple("", "", "真实姓名不能为空"), Triple("zhang", "", "姓名为两位及以上中文"),
            Triple("张", "", "姓名为两位及以上中文"), Triple("张三", "", "身份证不能为空"),
            Triple("张三", id(30).dropLast(1) + if (id(30).last() == '0') '1' else '0', "身份证号不合法"))) {
            d.view<EditText>("txt_real_name").setText(name)
            d.view<EditText>("txt_identity").setText(id)
            tap(d.view("btn_submit"))
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        verify("欧阳·娜娜", id(30))
        assertEquals("openVerifyCallback(1,{\"age\":30})", waitForCall("openVerifyCallback"))
        assertEquals(200, AccountManager.loginInfo!!.verified)
        assertEquals(30, AccountManager.loginInfo!!.age)
    }

    @Test
    fun openVerifyOutcomesBesidesTheForm() {
        initSdk()
        sdk.openVerify(game, "")
        pass(10)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        sdk.openVerify(null, "")
        // The call made without a login left no host call, only a toast; the null activity gives a
        // failure with "open fail".
        assertEquals(listOf("initSuccess()", "openVerifyCallback(0,open fail)"), SDKHelper.calls)
        login("13800000003")
        // a server refusal at login keeps the page open: the user may submit again or close it, and the login goes on
        server.setSwitch("appKey", "other")
        val form = dialog()
        verify("张三", id(30))
        settle { ShadowToast.getTextOfLatestToast() == "签名错误" }
        assertTrue(form.isShowing)
        assertFalse(SDKHelper.calls.any { it.startsWith("login") })
        form.view<View>("cg_header_right").performClick()
        settle { SDKHelper.calls.any { it.startsWith("loginSuccess") } }
        // closing the page is read as a success with the age unchanged
        sdk.openVerify(game, "")
        settle(::page)
        closePage()
        assertEquals("openVerifyCallback(1,{\"age\":0})", SDKHelper.calls.last())
        // a server refusal reaches the host as a failure, and the page stays open
        sdk.openVerify(game, "")
        settle(::page)
        val again = dialog()
        verify("张三", id(30))
        settle { SDKHelper.calls.last().startsWith("openVerifyCallback(0") }
        assertEquals("openVerifyCallback(0,签名错误)", SDKHelper.calls.last())
        assertEquals(0, AccountManager.loginInfo!!.verified)
        assertTrue(again.isShowing)
        again.view<View>("cg_header_right").performClick()
        settle { !again.isShowing }
        // with skipping switched on the page offers no close
        BaseCache.getInstance().put("is_certification_skip_flag", true)
        sdk.openVerify(game, "")
        settle(::page)
        assertEquals(View.INVISIBLE, dialog().view<View>("cg_header_right").visibility)
        // with the switch off the success comes at once
        BaseCache.getInstance().put("is_certification_flag", false)
        sdk.openVerify(game, "")
        assertEquals("openVerifyCallback(1,{\"age\":0})", SDKHelper.calls.last())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Lets background tasks and delayed posts run until [done]. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            pass(100)
            deliver()
            // The loop is bounded by 15 seconds of wall time; the message lists the host calls
            // made so far.
            check(System.currentTimeMillis() < end) { "timed out; host calls: ${SDKHelper.calls}" }
            Thread.sleep(5)
        }
    }

    /** Starts the SDK screen asked for; SDKActivity is singleTop, so a live one gets the intent. */
    private fun deliver() {
        // Takes one started intent per call; settle calls it every round, so screens opened one
        // after another each get launched.
        val intent = shadowOf(app).nextStartedActivity ?: return
        val t = top
        // A finished or absent screen is replaced by a new one driven through setup, which runs
        // create, start and resume.
        if (t != null && !t.get().isFinishing) t.newIntent(intent)
        else top = Robolectric.buildActivity(SDKActivity::class.java, intent).setup()
    }

    /**
     * runCatching turns any throw from dialog() or view() into false, so a missing screen reads as
     * not shown.
     */
    private fun shows(view: String) = runCatching { dialog().view<View>(view) }.isSuccess && dialog().isShowing

    private fun page() = shows("btn_submit")

    private fun closePage() {
        dialog().view<View>("cg_header_right").performClick()
        settle { !page() }
    }

    /** Phone + SMS code login through the SDK's screens; returns at the host's answer or the real-name page. */
    private fun login(phone: String) {
        // Host calls made before this login are skipped, so an earlier loginSuccess cannot end the
        // wait.
        val n = SDKHelper.calls.size
        sdk.showLogin(game, 0)
        settle { shows("txt_phone") }
        submitPhoneForm(dialog(), phone)
        settle { SDKHelper.calls.drop(n).any { it.startsWith("login") } || page() }
    }

    private fun verify(name: String, id: String) {
        val d = dialog()
        d.view<EditText>("txt_real_name").setText(name)
        d.view<EditText>("txt_identity").setText(id)
        tap(d.view("btn_submit"))
        // dialog() is read again because the confirm button belongs to the dialog the submit
        // opened.
        tap(dialog().view("btn_confirm"))
    }

    /** A valid resident ID of someone [age] years old. */
    private fun id(age: Long): String {
        // Six area digits, the birth date as yyyyMMdd and three sequence digits make 17
        // characters. The birthday falls 9 days ago, so the holder is exactly [age], not one less.
        val s = "110101" + LocalDate.now().minusYears(age).minusDays(9).format(DateTimeFormatter.BASIC_ISO_DATE) + "123"
        val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        // Each digit is weighted, the sum is taken mod 11 and that remainder indexes the check
        // character; for example, a remainder of 2 gives 'X'.
        return s + "10X98765432"[s.indices.sumOf { (s[it] - '0') * w[it] } % 11]
    }
}
