/*
 * Exercises the update flow through MainActivity against an in-process HTTP server. The server
 * answers /app.apk with a fixed 3000-byte array and any other path with the current body string,
 * counting each request in hits. Each test stores update_sources, either this server's URL or an
 * empty set, before starting the activity. The tests cover the daily prompt at startup, the manual
 * check from a drawer row, the download with its progress dialog and signature check, a prompt
 * without apkUrl, and the install intent.
 */
package app.async

import com.renmevia.nearshare.waitFor
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.update.InstallUpdate
import app.update.UpdateManager
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.update.UpdateInfo
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Update check, prompt and download as MainActivity and its drawer start them, against a loopback server. */
@RunWith(RobolectricTestRunner::class)
class UpdateScreenTest {
    /**
     * Changed between activity starts to alter the version the server reports.
     */
    private var body = ""
    /**
     * Volatile because the server increments it on its own thread while the test thread reads it.
     */
    @Volatile private var hits = 0
    /**
     * Byte i holds i truncated to a byte, so the served file is the same on every run.
     */
    private val apk = ByteArray(3000) { it.toByte() }
    /**
     * Port 0 lets the system pick a free port, which url reads back from the bound address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val bytes = if (ex.requestURI.path == "/app.apk") apk else body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
            hits++
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/"
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("h2share_main", 0)
    /**
     * The same yyyy-MM-dd string the app is expected to store as last_update_prompt_date.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @After
    fun stop() = server.stop(0)

    /**
     * Sources must be stored before the activity starts, because its startup check reads them.
     */
    private fun start(sources: Set<String>) =
        prefs.edit().putStringSet("update_sources", sources).apply().let {
            Robolectric.buildActivity(MainActivity::class.java).setup().get()
        }

    /**
     * The latest toast's text, or null if no toast was shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** Whether the toast was shown; the licence check at start may toast after it. */
    private fun toasted(text: String) = ShadowToast.showedToast(text)

    /**
     * Returns a condition for waitFor that becomes true once the newest dialog shows the given
     * version name.
     */
    private fun promptShown(version: String) = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvVersion)?.text?.toString() == version }

    @Test
    fun dailyCheckAtStartPromptsForANewerVersionAndOnlyThenStoresTheDate() {
        // A versionCode of 112 equals APP_VERSION_CODE, so UpdateChecker reports no update and no
        // prompt appears.
        body = """{"versionCode":112}"""
        start(setOf(url))
        waitFor { hits == 1 }
        // Idles the main looper repeatedly so a late prompt or date write would have had time to
        // happen.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // With no newer version the date stays unset, so the next start checks again.
        assertNull(prefs.getString("last_update_prompt_date", null))

        // 113 is greater than 112, so this start prompts and stores today's date.
        body = """{"versionCode":113,"versionName":"1.1.3","changelog":"Fixes"}"""
        start(setOf(url))
        waitFor(promptShown("1.1.3"))
        assertEquals("Fixes", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvChangelog).text.toString())
        assertEquals(today, prefs.getString("last_update_prompt_date", null))
    }

    @Test
    fun drawerCheckToastsThenSaysLatestOrFetchFailed() {
        // Today's date is already stored, so the startup prompt does not interfere with the drawer
        // check.
        prefs.edit().putString("last_update_prompt_date", today).apply()
        body = """{"versionCode":112}"""
        val activity = start(setOf(url))
        activity.findViewById<View>(R.id.btnDrawerExit).performClick()
        // The drawer click shows a toast at once, before the check completes.
        assertEquals(activity.getString(R.string.cannot_find_device), toast())
        waitFor { toasted(activity.getString(R.string.toast_update_already_latest)) }

        // With an empty source set, UpdateChecker.check has nothing to ask and returns Failed, so
        // the drawer reports a fetch failure.
        prefs.edit().putStringSet("update_sources", emptySet()).apply()
        activity.findViewById<View>(R.id.btnDrawerExit).performClick()
        waitFor { toasted(activity.getString(R.string.toast_update_fetch_failed)) }
    }

    @Test
    fun downloadFromThePromptShowsProgressThenChecksTheSigningCertificate() {
        prefs.edit().putString("last_update_prompt_date", today).apply()
        // sizeBytes 3000 matches the served array and no sha256 is given, so the signing
        // certificate decides the outcome.
        body = """{"versionCode":113,"versionName":"1.1.3","apkUrl":"${url}app.apk","sizeBytes":3000}"""
        val activity = start(setOf(url))
        activity.findViewById<View>(R.id.btnDrawerExit).performClick()
        waitFor(promptShown("1.1.3"))
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<View>(R.id.btnConfirm).performClick()
        assertFalse(prompt.isShowing)
        val progress = ShadowDialog.getLatestDialog()
        assertNotNull(progress.findViewById<View>(R.id.progressBar))
        // The progress dialog closes once the download and its checks finish.
        waitFor { !progress.isShowing }
        // The test build's certificate is not the downloaded file's, so nothing is installed.
        assertTrue(toasted(activity.getString(R.string.update_signature_mismatch)))
        // The rejected file is deleted from the cache and no installer activity is started.
        assertFalse(File(activity.cacheDir, "update/app.apk").exists())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun promptWithoutApkUrlDownloadsNothing() {
        prefs.edit().putString("last_update_prompt_date", today).apply()
        val activity = start(emptySet())
        // Calls the prompt directly with an info that has no apkUrl.
        activity.updatePrompt.onUpdateAvailable(UpdateInfo(versionCode = 113))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(toasted(activity.getString(R.string.download_failed)))
        // The server was never contacted.
        assertEquals(0, hits)
    }

    @Test
    fun installUpdateOpensThePackageInstallerThroughTheFileProvider() {
        prefs.edit().putString("last_update_prompt_date", today).apply()
        val activity = start(emptySet())
        val file = File(activity.cacheDir, "update/app.apk").apply { parentFile!!.mkdirs() }
        file.writeBytes(apk)
        val dialog = Dialog(activity).apply { show() }
        // Runs the install step synchronously with the apk already in the cache.
        runBlocking { InstallUpdate(dialog, UpdateManager(activity), file, activity.updatePrompt).invoke(this) }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The cached file is exposed through the app's FileProvider authority, under its cache
        // path.
        assertEquals("content://com.renmevia.nearshare.fileprovider/cache/update/app.apk", intent.data.toString())
        assertFalse(dialog.isShowing)
    }
}
