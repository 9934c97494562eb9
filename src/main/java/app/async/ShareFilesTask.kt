/*
 * Scans all sources, keeps items whose path is in the selection, drops non-custom items that fail
 * the canonical-path check, converts the rest to SharedFile and adds them to the session manager.
 * The completion toast then runs on the main thread. Any throw shows a failure toast instead.
 */
package app.async

import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.service.SessionManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Adds the selected source files to the session's shared list and reports the
// result on the main thread.
suspend fun shareFilesTask(activity: MainActivity, selected: ArrayList<String>, sm: SessionManager) {
    try {
        // With no source aggregator the task returns without a toast.
        val scanAll = activity.sourceAggregator?.scanAll() ?: return
        // An item listed under several scan groups passes once per group.
        val raw = selected.toSet().let { paths ->
            scanAll.values.flatten().filter { it.path in paths }
        }.filter { item ->
            if (item.isCustom) return@filter true
            // Non-custom entries must resolve inside their own parent directory.
            try {
                val file = File(item.path)
                file.canonicalPath.startsWith(file.parentFile?.canonicalPath ?: "")
            } catch (e: Throwable) {
                // A canonicalPath error drops just that item instead of aborting the whole share.
                false
            }
        }.map { f ->
            SessionManager.SharedFile(
                id = f.id,
                name = f.name,
                size = f.size,
                mime = f.mime,
                path = f.path,
                lastModified = f.lastModified,
                isCustom = f.isCustom,
                customId = f.customId,
            )
        }
        sm.addSharedFiles(raw)
        withContext(Dispatchers.Main) {
            AddFilesCompleteToast(activity, ArrayList(raw), null).invoke(this, null)
        }
    } catch (e: Throwable) {
        withContext(Dispatchers.Main) { AddFileFailedToast(activity, e, null).invoke(this, null) }
    }
}
