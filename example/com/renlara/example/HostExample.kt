package com.renlara.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.qianqi.integrate.QianqiSDK
import com.qianqi.integrate.helper.SDKHelper
import com.renlara.internal.sdk.PocketSDK
import com.renlara.server.AccountServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.system.exitProcess

/**
 * The host's part, with Robolectric as the device: starts the account server stand-in on 127.0.0.1, points the
 * settings at it, calls PocketSDK as a game does, builds each activity the SDK starts, prints every call the host
 * receives and saves the top window to target/example.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostExample {

    @Test
    fun run() {
        val server = AccountServer().apply { start(0) }
        println("account server stand-in at ${server.baseUrl}")
        val app = RuntimeEnvironment.getApplication()
        val sdk = PocketSDK.getInstance()
        var initDone = false
        SDKHelper.setListener { name, args ->
            println("host <- $name(${args.joinToString()})")
            if (name == "initSuccess" || name == "initFail") initDone = true
        }
        QianqiSDK.getData(app).setValue("serverUrl", server.baseUrl)
        sdk.applicationOnCreate(app)
        val game = Robolectric.buildActivity(Activity::class.java).create().start().get()
        sdk.onCreate(game, null)
        sdk.onResume(game)
        sdk.initSDK(game, QianqiSDK.getData(app))
        var top: Activity = startedActivities(game)
        // The user answers the privacy policy on a first start; until then init waits, and so does the host.
        val end = System.currentTimeMillis() + 3000
        while (!initDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        if (initDone) {
            sdk.showLogin(game, 0)
            shadowOf(Looper.getMainLooper()).idle()
            top = startedActivities(top)
        }
        val dialog = ShadowDialog.getLatestDialog()
        save(if (dialog != null && dialog.isShowing) dialog.window!!.decorView else top.window.decorView)
        server.stop()
    }

    /** Builds every activity the SDK asked to start, as the system would; returns the last one. */
    private fun startedActivities(from: Activity): Activity {
        var top = from
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return top
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            top = Robolectric.buildActivity(cls, intent).setup().get()
            println("started ${cls.simpleName}")
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun save(view: View) {
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 720, 1280)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/example.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("top window saved to ${file.path}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(HostExample::class.java)
            result.failures.forEach { println(it.trace) }
            // Robolectric leaves non-daemon threads behind.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
