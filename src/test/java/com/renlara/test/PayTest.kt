/*
 * Drives the SDK's payment flow from the host side and checks what reaches the host callbacks, the
 * server, the local order database and the event log. Each test logs in through login(), opens the
 * pay activity with openPay() and acts on the dialog it shows. resetBilling runs first, so every
 * test starts from the status that the assertions show ending in payFail(6001,...) and with no
 * recorded order strings. The SDK does its work asynchronously, so each test waits for a host call
 * before reading server.orders, the database or AppLog.events.
 */
package com.renlara.test

import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.bytedance.applog.AppLog
import com.qianqi.integrate.bean.PayParams
import com.qianqi.integrate.helper.SDKHelper
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.db.OrderDBManager
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.ui.activity.SDKActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PayTest : HostTestBase() {

    /**
     * Runs before each test, so a status set by an earlier test, such as the paid case below,
     * cannot carry over.
     */
    @Before
    fun resetBilling() {
        PayTask.nextResultStatus = "6001"
        PayTask.orderInfos.clear()
    }

    /** Logs in through the SDK's phone form with the code the server sent. */
    private fun login(phone: String = "13800138000") {
        initSdk()
        sdk.showLogin(game, 0)
        nextActivity<SDKActivity>()
        submitPhoneForm(dialog(), phone)
        // Login completes asynchronously, so this polls with pass(500) until a loginSuccess call
        // appears. Clearing the calls afterwards lets the tests compare SDKHelper.calls against
        // pay results alone.
        waitUntil("login") { pass(500); SDKHelper.calls.any { it.startsWith("loginSuccess") } }
        SDKHelper.calls.clear()
    }

    /**
     * The default amount of 600 is what the page shows as 6.00, and ext-1 is the extension the
     * server's order must carry.
     */
    private fun openPay(params: PayParams = PayParams("cp1", "gem60", "60 钻石", 600, "ext-1")): SDKActivity {
        sdk.pay(game, params)
        return nextActivity()
    }

    @Test
    fun payCreatesTheOrderAndTellsTheHostItDidNotComplete() {
        login()
        val screen = openPay()
        val page = dialog()
        assertEquals("60 钻石", page.view<TextView>("tv_product_name").text.toString())
        assertTrue(page.view<TextView>("tv_amount").text.contains("6.00"))
        tap(page.view("btn_pay"))
        assertEquals("payFail(6001,用户中途取消)", waitForCall("payFail"))
        val order = server.orders.single()
        assertEquals("ext-1", order["extension"])
        assertEquals(order["orderInfo"], PayTask.orderInfos.single())
        assertTrue(screen.isFinishing)
        val stored = OrderDBManager.getInstance(app)
            .queryOrderList(BaseCache.getInstance().appId, AccountManager.userId).single()
        assertEquals(order["orderId"], stored.orderId)
        // Status 2 is what an order stores after the 6001 result; the paid case below stores 1.
        assertEquals(2, stored.status)
        assertTrue(AppLog.events.any { it.startsWith("onEventPurchase") && it.contains(",false,6)") })
    }

    @Test
    fun withoutLoginOrActivityTheHostIsToldOfTheFailure() {
        initSdk()
        sdk.pay(game, PayParams("cp1", "gem60", "60 钻石", 600, null))
        sdk.pay(null, PayParams())
        // The order of the results matters: the first call fails for lack of login, the second for
        // its null activity and empty params. No activity is started for either call.
        assertEquals(listOf("payFail(-1,请先登录)", "payFail(-1,支付参数错误)"), SDKHelper.calls.filter { it.startsWith("pay") })
        assertTrue(shadowOf(app).nextStartedActivity == null)
    }

    @Test
    fun closeCancelsAndAPaidOrderIsReportedAsSuccess() {
        login()
        // Closing before paying reports -2 and creates no server order, so the later single() on
        // server.orders can only see the paid order.
        tap(openPay().let { dialog() }.view("btn_close"))
        assertEquals(listOf("payFail(-2,cancel)"), SDKHelper.calls)
        assertTrue(server.orders.isEmpty())

        // With this status the same page ends in paySuccess, which carries the orderId the server
        // created.
        PayTask.nextResultStatus = "9000"
        openPay(PayParams("cp2", "gem6", "6 钻石", 100, null))
        tap(dialog().view("btn_pay"))
        val paid = waitForCall("paySuccess")
        assertEquals("paySuccess(${server.orders.single()["orderId"]})", paid)
        val stored = OrderDBManager.getInstance(app)
            .queryOrderList(BaseCache.getInstance().appId, AccountManager.userId).single()
        assertEquals(1, stored.status)
        assertTrue(AppLog.events.any { it.startsWith("onEventPurchase") && it.contains("6 钻石,gem6,1,alipay,¥,true,1)") })
    }
}
