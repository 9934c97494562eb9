/*
 * Deletes received files, then resets the received-files screen on the main thread. On API 29 and
 * later it deletes rows from the MediaStore Downloads collection by the given ids. Below that it
 * deletes every plain file in the activity's named folder under the public Downloads directory and
 * ignores the ids. The running deletion count and the failure flag carry from the deletion phase
 * into the main-thread step, which empties the list, sets the empty-state views and shows a toast.
 */
package app.async

import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import com.renmevia.nearshare.R
import com.renmevia.nearshare.ReceivedFilesActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun clearReceivedFiles(activity: ReceivedFilesActivity, fileIds: List<Number>) {
    var totalDeleted = 0
    var failed = false
    // Any failure stops deletion early, and the UI update below still runs with the count reached
    // so far, with the failure toast. Cancellation is passed on.
    try {
        if (Build.VERSION.SDK_INT >= 29) {
            val contentUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL)
            // Ids go in batches of 500, so each delete binds at most 500 placeholders; for
            // example, 1,200 ids make three deletes of 500, 500 and 200.
            for (chunk in fileIds.chunked(500)) {
                val placeholders = chunk.joinToString(",") { "?" }
                val whereClause = "_id IN ($placeholders)"
                val args: Array<String> = chunk.map { it.toLong().toString() }.toTypedArray()
                val deleted = activity.getContentResolver().delete(contentUri, whereClause, args)
                totalDeleted += deleted
            }
        } else {
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val targetDir = File(downloadsDir, activity.folderName)
            if (targetDir.exists() && targetDir.isDirectory()) {
                targetDir.listFiles()?.forEach { file ->
                    if (file.isFile() && file.delete()) {
                        totalDeleted++
                    }
                }
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        failed = true
    }
    withContext(Dispatchers.Main) {
        val totalCount = totalDeleted
        activity.files = emptyList()
        (if (totalCount > 0) 0 else 8).run {
            activity.emptyView.visibility = this
            activity.tvEmptySubtitle.visibility = this
            activity.tvEmptyTitle.visibility = this
        }
        activity.adapter.notifyDataSetChanged()
        Toast.makeText(activity, activity.getString(if (failed) R.string.files_delete_partially_failed else 2131689822), Toast.LENGTH_SHORT).show()
        activity.btnClearAll.isEnabled = fileIds.isNotEmpty()
    }
}
