package com.renmevia.nearshare

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.renmevia.nearshare.service.ShareService
import java.io.File
import java.time.Duration
import mediastore.DownloadsProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the app as a phone would, with Robolectric as the host (not a test; run it with
 * `mvn -q -B test -Dtest=StartApp -Dstart.tap=share -Dstart.seconds=300`). Launches MainActivity,
 * runs the services it starts and the Downloads provider stand-in, keeps the server on 8081 until
 * Enter or start.seconds, prints the address and pair code, and writes the screen to target/start.png (or start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun run() {
        Robolectric.setupContentProvider(DownloadsProvider::class.java, "media")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        val runServices = {
            while (true) {
                val intent = shadowOf(activity.application).nextStartedService ?: break
                Robolectric.buildService(ShareService::class.java, intent).create().startCommand(0, 1)
            }
        }
        if (System.getProperty("start.tap") == "share") {
            activity.findViewById<View>(R.id.btnStartShare).performClick()
            runServices()
            looper.idleFor(Duration.ofMillis(600))
        }
        if (ShareService.isSharing) {
            val code = activity.findViewById<TextView>(R.id.tvPairCode).text
            println("Sharing at http://127.0.0.1:8081/?pair=$code (screen shows ${activity.findViewById<TextView>(R.id.tvIpAddress).text}, pair code $code)")
        }
        val seconds = System.getProperty("start.seconds", "0").toLong()
        var entered = false
        // Surefire's forked JVM does not get Maven's stdin, so Enter is read from the terminal itself.
        if (seconds == 0L) Thread { entered = runCatching { File("/dev/tty").bufferedReader().readLine() }.isSuccess }
            .apply { isDaemon = true }.start()
        println(if (seconds > 0) "Running for $seconds s" else "Running; press Enter to end")
        val end = System.currentTimeMillis() + seconds * 1000
        while (!entered && (seconds == 0L || System.currentTimeMillis() < end)) {
            runServices()
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        if (ShareService.isSharing) {
            val stop = Intent(activity, ShareService::class.java).setAction(ShareService.ACTION_STOP)
            Robolectric.buildService(ShareService::class.java, stop).create().startCommand(0, 1)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.png", "target/start.png"))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${png.absolutePath}")
    }
}
