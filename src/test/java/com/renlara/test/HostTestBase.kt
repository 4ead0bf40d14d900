package com.renlara.test

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.bytedance.applog.AppLog
import com.qianqi.integrate.QianqiSDK
import com.qianqi.integrate.bean.SDKConfigData
import com.qianqi.integrate.helper.SDKHelper
import com.renlara.internal.sdk.PocketSDK
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.common.utils_ui.ResourceIdUtils
import com.renlara.sdk.db.OrderDBManager
import com.renlara.sdk.db.UserDBManager
import com.renlara.sdk.function.account.AccountManager
import com.renlara.server.AccountServer
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Plays the host: the account server stand-in on 127.0.0.1, the settings pointed at it, the application and one
 * game activity, PocketSDK called as a game calls it. The SDK keeps static state, so each test resets it here.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostTestBase {
    lateinit var server: AccountServer
    lateinit var app: Application
    lateinit var game: Activity
    val sdk: PocketSDK get() = PocketSDK.getInstance()
    val config: SDKConfigData get() = QianqiSDK.getData(app)

    @Before
    fun startHost() {
        server = AccountServer().apply { start(0) }
        app = RuntimeEnvironment.getApplication()
        if (AccountManager.loginState) AccountManager.logout()
        BaseCache.getInstance().setContext(app)
        // each test has a new Application: the SDK's databases are opened anew on it
        for (db in listOf(UserDBManager::class.java, OrderDBManager::class.java)) {
            val instance = db.getDeclaredField("instance").apply { isAccessible = true }
            (instance.get(null) as SQLiteOpenHelper?)?.close()
            instance.set(null, null)
        }
        BaseCache.getInstance().put("is_init", false)
        SDKHelper.calls.clear()
        AppLog.events.clear()
        config.setValue("serverUrl", server.baseUrl)
        sdk.applicationOnCreate(app)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stopHost() = server.stop()

    /** Runs the main looper (and lets background tasks answer) until [done] holds. */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; host calls: ${SDKHelper.calls}" }
            Thread.sleep(10)
        }
    }

    fun waitForCall(prefix: String): String {
        waitUntil(prefix) { SDKHelper.calls.any { it.startsWith(prefix) } }
        return SDKHelper.calls.first { it.startsWith(prefix) }
    }

    /** Lets time pass on the main looper (delayed posts, the one-tap guard). */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A finger press and release on [view], as the SDK's touch listeners expect. */
    fun tap(view: View) {
        pass(600)
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Builds the activity the SDK last asked to start, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> nextActivity(): T {
        val intent = shadowOf(app).nextStartedActivity
        assertNotNull("no activity was started", intent)
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun <T : View> Dialog.view(name: String): T = findViewById<T>(ResourceIdUtils.getId(name))!!

    fun <T : View> Activity.view(name: String): T = findViewById<T>(ResourceIdUtils.getId(name))!!

    /** Fills the phone form with the code the server sent, ticks the agreement and taps login. */
    fun submitPhoneForm(form: Dialog, phone: String) {
        form.view<EditText>("txt_phone").setText(phone)
        tap(form.view("txt_send_code"))
        waitUntil("code") { server.lastCode(phone) != null }
        form.view<EditText>("txt_verify_code").setText(server.lastCode(phone))
        if (!form.view<CheckBox>("checkbox").isChecked) tap(form.view("layout_check"))
        tap(form.view("btn_login"))
    }

    /** initSDK on a first start: agrees to the privacy policy, then waits for the host's initSuccess. */
    fun initSdk() {
        sdk.initSDK(game, config)
        val policy = nextActivity<Activity>()
        tap(policy.view("btn_positive"))
        waitForCall("initSuccess")
    }
}
