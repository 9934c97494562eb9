/*
 * Handles the received-files screen buttons by kind: 0 closes the screen, 1 toggles select-all, 2
 * asks before clearing history, 3 shares the selected files or, with nothing selected, opens the
 * download folder, and any other kind also closes. Every branch reads or changes the activity's
 * files and selectedFiles directly, and selection changes refresh the adapter and buttons.
 */
package app.async

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.renmevia.nearshare.R
import com.renmevia.nearshare.ReceivedFilesActivity
import com.renmevia.nearshare.util.enableBlurBehind

class ReceivedFilesClickListener(
    val activity: ReceivedFilesActivity,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = this.activity
        if (kind == 0) {
            activity.finish()
            return
        }
        if (kind == 1) {
            val files = activity.files
            val sel = activity.selectedFiles
            // Worked example: 3 files with 3 selected counts as all selected and clears; 3 files
            // with 2 selected selects all 3 ids. An empty list is never all selected, so it clears
            // and adds nothing.
            val allSelected = !(files as Collection<*>).isEmpty() && sel.size == files.size
            if (allSelected) {
                sel.clear()
            } else {
                sel.clear()
                val dest = ArrayList<Long>(files.size)
                for (item in files) dest.add(item.id)
                sel.addAll(dest)
            }
            // The adapter may be null, in which case only the buttons are refreshed.
            activity.adapter?.notifyDataSetChanged()
            activity.updateButtons()
            return
        }
        if (kind == 2) {
            // With no files no dialog appears. The positive button hands off to
            // ActivityActionClickListener kind 1, and the null negative listener just closes the
            // dialog.
            if (!activity.files.isEmpty()) {
                val dlg =
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.clear_history)
                        .setMessage(R.string.clear_history_confirm)
                        .setPositiveButton(
                            R.string.clear,
                            ActivityActionClickListener(activity, 1)
                        )
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                dlg.enableBlurBehind()
                dlg.show()
            }
            return
        }
        if (kind == 3) {
            val sel = activity.selectedFiles
            if (!sel.isEmpty()) {
                val files = activity.files
                val targets = ArrayList<ReceivedFile>()
                // Targets keep list order; selected ids with no matching file are skipped.
                for (file in files) {
                    val fileId = file.id
                    if (sel.contains(fileId)) targets.add(file)
                }
                if (!targets.isEmpty()) {
                    val uris = ArrayList<Uri>()
                    for (file in targets) {
                        // Files whose getFileUri returns null are dropped silently; if none
                        // remain, the share_failed toast below shows.
                        val uri = activity.getFileUri(file)
                        if (uri != null) uris.add(uri)
                    }
                    if (!uris.isEmpty()) {
                        // The return inside runCatching leaves onClick only after startActivity
                        // succeeds; any exception falls through to the share_failed toast.
                        runCatching {
                            val send = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                                type = "*/*"
                                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                            activity.startActivity(
                                Intent.createChooser(
                                    send,
                                    activity.getString(R.string.share_file_list, uris.size)
                                )
                            )
                            return
                        }
                    }
                    Toast.makeText(activity, R.string.share_failed, 0).show()
                }
                // If no selected id matched a file, this returns with no toast.
                return
            }
            // Builds a document URI for folderName inside the primary volume's Download directory.
            // Uri.encode escapes ':' and '/', so "primary:Download/Inbox" becomes
            // "primary%3ADownload%2FInbox", which is appended already encoded to avoid a second
            // encoding.
            runCatching {
                val token = Uri.encode(
                    "primary:${Environment.DIRECTORY_DOWNLOADS}/${activity.folderName}"
                )
                val treeUri = Uri.Builder()
                    .scheme("content")
                    .authority("com.android.externalstorage.documents")
                    .appendPath("document")
                    .appendEncodedPath(token)
                    .build()
                val open =
                    Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(treeUri, DocumentsContract.Document.MIME_TYPE_DIR)
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }
                val pm0 = activity.packageManager
                // Fallback chain: VIEW the folder if some app resolves it, else open the tree
                // picker at that URI, else openDownloadsFolder; any exception on the way also ends
                // in openDownloadsFolder.
                if (open.resolveActivity(pm0) != null) {
                    activity.startActivity(open)
                } else {
                    val browse = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                        putExtra(DocumentsContract.EXTRA_INITIAL_URI, treeUri)
                    }
                    val pm1 = activity.packageManager
                    if (browse.resolveActivity(pm1) != null) {
                        activity.startActivity(browse)
                    } else {
                        activity.openDownloadsFolder()
                    }
                }
            }
                .getOrElse {
                    activity.openDownloadsFolder()
                }
            return
        }
        // Any kind not handled above closes the screen, the same as kind 0.
        activity.finish()
        return
    }
}
