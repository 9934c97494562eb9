/*
 * Downloads an update APK into the app cache, verifies it and hands the outcome to the UI. run
 * calls download, which streams the body into cache/update/app.apk while hashing it with SHA-256
 * and posting progress to the host activity's UI thread. download then checks the size and hash
 * declared in UpdateInfo. For a downloaded file, run compares the archive's signing certificates
 * with the installed package's and either installs it or deletes it. Each returned result ends in
 * a Dispatchers.Main step that receives the dialog and host. The class is itself a suspend
 * function of CoroutineScope, so it can be passed directly as a launch block.
 */
package app.update

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import app.update.UpdateManager.Companion.toHex
import com.renmevia.nearshare.update.UpdateInfo
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateDownloadTask(
    private val updateManager: UpdateManager,
    private val apkUrl: String,
    private val info: UpdateInfo,
    private val host: UpdatePrompt,
    private val dialog: Dialog
) : suspend (CoroutineScope) -> Unit {

    /** The launch block form: runs the download. */
    override suspend fun invoke(scope: CoroutineScope) = run()

    /**
     * download does blocking network and file I/O on the caller's dispatcher, and only the result
     * handlers are switched to Dispatchers.Main.
     */
    suspend fun run() {
        val context = updateManager.context
        // The file name is fixed, so each download overwrites the previous app.apk, and the update
        // directory is created on first use.
        val outFile = File(File(context.cacheDir, "update").apply { if (!exists()) mkdirs() }, "app.apk")
        when (val result = download(outFile)) {
            is DownloadedApk -> {
                val downloaded = result.apkFile
                @Suppress("DEPRECATION")
                val flags =
                    if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES
                    else PackageManager.GET_SIGNATURES
                // This is null when the archive cannot be parsed or yields no certificates, and
                // that blocks installation below.
                val expectedSigs = context.packageManager
                    .getPackageArchiveInfo(downloaded.absolutePath, flags)
                    ?.let { UpdateManager.getSigningCertificateBytes(it) }
                // Any failure looking up the installed package leaves installedSigs null, so the
                // update is treated as a mismatch instead of throwing.
                val installedSigs = try {
                    context.packageManager
                        .getPackageInfo(context.packageName, flags)
                        .let { UpdateManager.getSigningCertificateBytes(it) }
                } catch (e: Exception) {
                    null
                }
                // Install only when the downloaded APK shares a signing certificate with the installed app
                val matches = expectedSigs != null
                    && installedSigs != null
                    && expectedSigs.any { exp -> installedSigs.any { it.contentEquals(exp) } }
                if (matches) {
                    withContext(Dispatchers.Main, InstallUpdate(dialog, updateManager, downloaded, host))
                } else {
                    // The rejected file is removed before the error is shown, so no unverified APK
                    // stays in the cache.
                    downloaded.delete()
                    withContext(Dispatchers.Main, ShowSignatureMismatch(dialog, host))
                }
            }
            DownloadResult.DownloadFailed -> {
                withContext(Dispatchers.Main, ShowDownloadError(dialog, host))
            }
            DownloadResult.VerificationFailed -> {
                withContext(Dispatchers.Main, ShowVerifyFailed(dialog, host))
            }
        }
    }

    /**
     * Returns DownloadedApk on success, DownloadFailed for a non-2xx status or any Exception, and
     * VerificationFailed when the size or hash disagrees with UpdateInfo; on each of these
     * failures the file is deleted.
     */
    private fun download(out: File): DownloadResult {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(apkUrl).openConnection() as HttpURLConnection
            connection.apply {
                connectTimeout = 15_000
                readTimeout = 15_000
                requestMethod = "GET"
                instanceFollowRedirects = true
            }
            val code = connection.responseCode
            // Redirects are followed first, so only the final status is checked, and a 3xx left
            // unresolved also counts as a failure.
            if (code !in 200..299) {
                out.delete()
                connection.disconnect()
                return DownloadResult.DownloadFailed
            }

            // contentLength is -1 when the server sends no length, so it becomes null instead of a
            // negative total in the progress updates.
            val expectedLength = connection.contentLength.takeIf { it > 0 }?.toLong()
            val digest = MessageDigest.getInstance("SHA-256")
            var totalRead = 0L
            connection.inputStream.use { input ->
                FileOutputStream(out).use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        // Hashing the same bytes as they are written avoids a second pass over the
                        // file.
                        digest.update(buffer, 0, read)
                        // A progress update is posted for every buffer read, so a 4 MiB body read
                        // in 8 KiB chunks posts at least 512 of them.
                        totalRead += read
                        (host.activity as AppCompatActivity).runOnUiThread(
                            DownloadProgressUpdate(
                                host,
                                dialog,
                                totalRead,
                                expectedLength
                            )
                        )
                    }
                }
            }

            // Size is checked first, and a size mismatch skips the hash. Either check is skipped
            // when UpdateInfo leaves its value null. The expected hash is lowercased because toHex
            // emits lowercase, so an uppercase sha256 still matches.
            val sizeMismatch = info.sizeBytes != null && out.length() != info.sizeBytes
            val hashMismatch = !sizeMismatch
                && info.sha256 != null
                && digest.toHex() != info.sha256.lowercase()
            if (sizeMismatch || hashMismatch) {
                out.delete()
                connection.disconnect()
                return DownloadResult.VerificationFailed
            }

            connection.disconnect()
            return DownloadedApk(out)
        } catch (e: Throwable) {
            if (e is Exception) out.delete()
            connection?.disconnect()
            // Errors such as OutOfMemoryError are rethrown without deleting the file instead of
            // being reported as a failed download.
            return if (e is Exception) DownloadResult.DownloadFailed else throw e
        }
    }
}
