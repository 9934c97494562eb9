package app.update

import android.app.Dialog
import android.content.Intent
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.renmevia.nearshare.R
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** A download that passed every check. */
class DownloadedApk(val apkFile: File) : DownloadResult()

/** Progress of the download, posted to the UI thread after each buffer; total is null when unknown. */
class DownloadProgressUpdate(
    private val host: UpdatePrompt,
    private val dialog: Dialog,
    private val read: Long,
    private val total: Long?,
) : Runnable {
    override fun run() {
        val bar = dialog.findViewById<ProgressBar>(R.id.progressBar)
        bar?.isIndeterminate = total == null
        if (total == null) return
        val percent = (read * 100 / total).toInt().coerceAtMost(100)
        bar?.progress = percent
        dialog.findViewById<TextView>(R.id.tvProgressPercent)?.text = "$percent%"
    }
}

/** Closes the progress dialog and shows a short toast. */
open class ShowDownloadMessage(
    private val dialog: Dialog,
    private val host: UpdatePrompt,
    private val message: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        dialog.dismiss()
        Toast.makeText(host.activity, message, Toast.LENGTH_SHORT).show()
    }
}

class ShowDownloadError(dialog: Dialog, host: UpdatePrompt) :
    ShowDownloadMessage(dialog, host, R.string.download_failed)

/** Size or SHA-256 did not match the UpdateInfo. */
class ShowVerifyFailed(dialog: Dialog, host: UpdatePrompt) :
    ShowDownloadMessage(dialog, host, R.string.update_verify_failed)

/** The downloaded package shares no signing certificate with the installed app. */
class ShowSignatureMismatch(dialog: Dialog, host: UpdatePrompt) :
    ShowDownloadMessage(dialog, host, R.string.update_signature_mismatch)

/** Closes the progress dialog and hands the file to the package installer through the FileProvider. */
class InstallUpdate(
    private val dialog: Dialog,
    private val updateManager: UpdateManager,
    private val file: File,
    private val host: UpdatePrompt,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        dialog.dismiss()
        val context = updateManager.context
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        host.activity.startActivity(intent)
    }
}
