/*
 * Rejects each pending upload through the session manager; for each one it hands back, deletes its
 * cached file, logs a rejected event and counts it. A throw anywhere stops the loop, shows a
 * failure toast on the main thread and returns, so earlier rejections stay done. Otherwise the
 * selection is cleared, the lists are refreshed and "count / total" is shown.
 */
package app.async

import android.widget.Toast
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.service.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Rejects the given pending uploads, drops their cached data and reports the
// result on the main thread.
suspend fun rejectPendingUploads(
    activity: MainActivity,
    items: List<SessionManager.PendingUpload>,
    sm: SessionManager,
    total: Int,
) {
    val rm = activity.receiveManager
    var count = 0
    try {
        // Uploads for which rejectPendingUpload returns null are skipped and not counted.
        items.forEach { u ->
            sm.rejectPendingUpload(u.uploadId)?.let {
                rm?.deleteCache(it.cachePath)
                sm.addRejectedEvent(it.uploadId, it.fileName, it.peerId, it.fileSize, it.mime)
                count++
            }
        }
    } catch (e: Throwable) {
        withContext(Dispatchers.Main) { BatchCancelFailedToast(activity, e, null).invoke(this, null) }
        return
    }
    withContext(Dispatchers.Main) {
        activity.selectedPendingIds.clear()
        activity.refreshSessionLists()
        Toast.makeText(
            activity,
            "已取消 $count / $total 个待确认",
            Toast.LENGTH_SHORT
        ).show()
    }
}
