/*
 * Runs UpdateDownloadTask against an in-process server that serves a fixed 3000-byte file at
 * /app.apk, and checks which toast each failure ends with. The helper runs the task on a worker
 * thread while the test thread keeps idling the main looper, so the task's UI posts are handled.
 * Afterwards the dialog must be closed and the cached apk gone in every case.
 */
package app.update

import android.app.Dialog
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.update.UpdateInfo
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateDownloadTaskTest {
    private val apk = ByteArray(3000) { it.toByte() }
    /**
     * The served bytes' SHA-256 as lowercase hex, two digits per byte.
     */
    private val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/app.apk") { ex ->
            ex.sendResponseHeaders(200, apk.size.toLong())
            ex.responseBody.use { it.write(apk) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/"
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun stop() = server.stop(0)

    /** Runs the download as the prompt launches it, off the main thread, and returns the toast it ends with. */
    private fun download(info: UpdateInfo, path: String = "app.apk"): String {
        val dialog = Dialog(activity).apply { show() }
        val task = UpdateDownloadTask(UpdateManager(activity), url + path, info, UpdatePrompt(activity), dialog)
        // The worker runs the task off the main thread. Meanwhile this loop drains posted UI work
        // until the worker ends.
        val worker = thread { runBlocking { task.run() } }
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // One last idle handles anything posted just before the worker finished.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(File(activity.cacheDir, "update/app.apk").exists())
        return ShadowToast.getTextOfLatestToast().toString()
    }

    @Test
    fun sizeAndHashAreChecked() {
        val retry = activity.getString(R.string.update_verify_failed)
        // A declared size one byte short of the 3000 served ends in the verify-failed toast.
        assertEquals(retry, download(UpdateInfo(sizeBytes = 2999, sha256 = sha)))
        // The right size with an altered hash also fails verification.
        assertEquals(retry, download(UpdateInfo(sizeBytes = 3000, sha256 = "00" + sha.drop(2))))
        // The server has no handler for this path, so the download itself fails.
        assertEquals(activity.getString(R.string.download_failed), download(UpdateInfo(), "missing"))
    }

    @Test
    fun fileThatPassesSizeAndHashStillNeedsTheAppsSigningCertificate() {
        // The correct size and an uppercase hash pass verification, so the hash comparison ignores
        // case. The signing certificate still rejects the file.
        assertEquals(
            activity.getString(R.string.update_signature_mismatch),
            download(UpdateInfo(sizeBytes = 3000, sha256 = sha.uppercase())),
        )
    }
}
