/*
 * Runs the SDK's anti-addiction rules end to end under Robolectric with certification required.
 * Tests log in by phone, pass or close the real-name page, then check SDKHelper.calls, the login
 * and pay check tracks, started activities and online reports. settle drives each test: every
 * round it calls pass(100), hands any started intent to the live SDKActivity in top or to a new
 * one, and polls a condition. login and verify fill the SDK's dialogs by resource name.
 */
package com.renlara.test

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.mob.secverify.SecVerify
import com.qianqi.integrate.QianqiSDK
import com.qianqi.integrate.bean.PayParams
import com.qianqi.integrate.bean.SubmitExtraDataParams
import com.qianqi.integrate.helper.SDKHelper
import com.renlara.sdk.antiaddict.Road7AntiAddictSDK
import com.renlara.sdk.ui.activity.SDKActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.DayOfWeek.FRIDAY
import java.time.DayOfWeek.SATURDAY
import java.time.DayOfWeek.SUNDAY
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class AntiAddictTest : HostTestBase() {
    /**
     * Controller of the SDKActivity that receives started intents; settle reuses it while that
     * activity is not finishing.
     */
    private var top: ActivityController<SDKActivity>? = null

    @Before
    fun antiOn() {
        SecVerify.phoneNumber = null
        // The tracks are static and shared across tests, so they are cleared before each run for
        // the exact-list checks.
        QianqiSDK.antiLoginTracks.clear()
        QianqiSDK.antiPayTracks.clear()
        server.setSwitch("is_certification_flag", true)
        server.setSwitch("is_certification_skip_flag", false)
        config.setValue("clientAntiAddictionFlag", "1")
        initSdk()
    }

    @After
    fun antiOff() {
        config.setValue("clientAntiAddictionFlag", "0")
        Road7AntiAddictSDK.getInstance().exit()
    }

    @Test
    fun verifiedAdultLoginIsAllowed() {
        login("13800000011", 30)
        assertTrue("loginSuccess(100001)" in SDKHelper.calls)
        // Each check adds 2, then 1 when it lets the user in or 0 when it stops them, as the other
        // tests expect too.
        assertEquals(listOf(2, 1), QianqiSDK.antiLoginTracks)
    }

    @Test
    fun unverifiedLoginIsSentToVerifyThenCheckedAgain() {
        login("13800000012", null)
        settle(::page)
        assertFalse(SDKHelper.calls.any { it.startsWith("login") })
        verify(30)
        settle { "loginSuccess(100001)" in SDKHelper.calls }
        // Two checks: the unverified login is stopped, and the one after verification passes.
        assertEquals(listOf(2, 0, 2, 1), QianqiSDK.antiLoginTracks)
    }

    @Test
    fun minorLoginIsAllowedOnlyInThePlayHour() {
        val open = playHour()
        login("13800000013", 12)
        // Skips the asserts when the play hour began or ended during login, for example a run from
        // 20:59:59 to past 21:00.
        if (open == playHour()) {
            if (open) assertEquals(listOf(2, 1), QianqiSDK.antiLoginTracks)
            else assertEquals(listOf(2, 0), QianqiSDK.antiLoginTracks)
            assertEquals(if (open) "loginSuccess(100001)" else
                "loginFail(0,2,根据国家相关规定，未成年人仅可在周五、周六、周日的20时至21时进入游戏)", SDKHelper.calls.last())
        }
    }

    @Test
    fun payOverAMinorsLimitIsRefusedAnAdultsPasses() {
        login("13800000014", 12)
        sdk.pay(game, PayParams("cp1", "gem", "钻石", 6000, ""))
        assertEquals("payFail(4,根据国家相关规定，8周岁以上未满16周岁的用户单次充值金额不得超过50元)", SDKHelper.calls.last())
        assertEquals(null, shadowOf(app).nextStartedActivity)
        login("13800000015", 30)
        sdk.pay(game, PayParams("cp2", "gem", "钻石", 6000, ""))
        settle { shows("btn_pay") }
        assertEquals(listOf(2, 0, 2, 1), QianqiSDK.antiPayTracks)
    }

    @Test
    fun offLineLogsOutAVerifiedMinorThenSwitches() {
        login("13800000016", 12)
        sdk.gameEvent(game, enter(), "")
        // Runs main-looper tasks one at a time until logout arrives, so the timing below counts
        // from that point.
        while ("logoutSuccessCallback()" !in SDKHelper.calls) shadowOf(Looper.getMainLooper()).runToNextTask()
        pass(490)
        // Together with the next check, this pins the switch between pass(490) and pass(500) after
        // logout.
        assertFalse("doSwitch(true)" in SDKHelper.calls)
        pass(10)
        assertEquals("doSwitch(true)", SDKHelper.calls.last())
    }

    @Test
    fun offLineOfAnUnverifiedUserOpensVerify() {
        login("13800000017", null)
        settle(::page)
        sdk.gameEvent(game, enter(), "")
        pass(100)
        assertTrue("offLine(100001,1)" in Road7AntiAddictSDK.calls)
        assertEquals(SDKActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The unverified user is sent to the real-name activity instead of being logged out or
        // switched.
        assertFalse(SDKHelper.calls.any { it.startsWith("logout") || it.startsWith("doSwitch") })
    }

    @Test
    fun onlineAndOfflineAreReported() {
        login("13800000018", 30)
        sdk.gameEvent(game, enter(), "")
        settle { server.reports.size == 1 }
        // Reports read session:type:uid; the online and offline reports must share one session,
        // with type 1 and then type 2.
        val session = server.reports[0].substringBefore(':')
        sdk.logout(game)
        settle { server.reports.size == 2 }
        assertEquals(listOf("$session:1:100001", "$session:2:100001"), server.reports)
    }

    private fun enter() = SubmitExtraDataParams().apply {
        dataType = SubmitExtraDataParams.ENTER_GAME
        roleId = "r1"
        roleName = "侠客"
        roleLevel = "1"
        serverId = "s1"
    }

    /** The stand-in's play hour for minors (device clock): Friday to Sunday, 20:00-21:00. */
    private fun playHour() = LocalDateTime.now().let { it.dayOfWeek in listOf(FRIDAY, SATURDAY, SUNDAY) && it.hour == 20 }

    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            pass(100)
            // nextStartedActivity removes the intent from the queue, so each started activity is
            // delivered once.
            shadowOf(app).nextStartedActivity?.let {
                val t = top
                // A live activity gets the intent through newIntent; otherwise a new SDKActivity
                // is built with it and taken through setup.
                if (t != null && !t.get().isFinishing) t.newIntent(it)
                else top = Robolectric.buildActivity(SDKActivity::class.java, it).setup()
            }
            // Fails after 15 s of real time and names the host calls made so far.
            check(System.currentTimeMillis() < end) { "timed out; host calls: ${SDKHelper.calls}" }
            Thread.sleep(5)
        }
    }

    /**
     * A failed view lookup becomes false, and the dialog must also be showing.
     */
    private fun shows(view: String) = runCatching { dialog().view<View>(view) }.isSuccess && dialog().isShowing

    private fun page() = shows("btn_submit")

    /** Phone login; at the real-name page verifies someone of [age], or closes it when null. */
    private fun login(phone: String, age: Long?) {
        // Only login callbacks made after this point end the wait below.
        val n = SDKHelper.calls.size
        sdk.showLogin(game, 0)
        settle { shows("txt_phone") }
        submitPhoneForm(dialog(), phone)
        settle(::page)
        // cg_header_right is HeaderView's close button.
        if (age == null) dialog().view<View>("cg_header_right").performClick() else verify(age)
        // An unverified user gets no login callback, so with age null the wait also ends at the
        // real-name page.
        settle { SDKHelper.calls.drop(n).any { it.startsWith("login") } || (age == null && page()) }
    }

    private fun verify(age: Long) {
        val d = dialog()
        d.view<EditText>("txt_real_name").setText("张三")
        // 17 characters: a fixed prefix, a birth date age years and nine days back so that age is
        // already reached, and a fixed tail.
        val s = "110101" + LocalDate.now().minusYears(age).minusDays(9).format(DateTimeFormatter.BASIC_ISO_DATE) + "123"
        val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        // The weighted digit sum modulo 11 picks the 18th character from the table; a remainder of
        // 2, for instance, picks X.
        d.view<EditText>("txt_identity").setText(s + "10X98765432"[s.indices.sumOf { (s[it] - '0') * w[it] } % 11])
        tap(d.view("btn_submit"))
        tap(dialog().view("btn_confirm"))
    }
}
