package app.async

import android.widget.Toast
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.service.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Accepts the given pending uploads by saving them to Downloads; uploads that
// could not be saved go back to the pending list. Results are shown on the
// main thread.
suspend fun confirmPendingUploads(
    activity: MainActivity,
    items: List<SessionManager.PendingUpload>,
    sm: SessionManager,
    total: Int,
) {
    val rm = activity.receiveManager
    var count = 0
    try {
        items.forEach { u ->
            val full = sm.confirmPendingUpload(u.uploadId) ?: return@forEach
            val uri = rm?.saveToDownloads(full)
            // Only saved files count. With no receive manager or a failed save, the upload goes
            // back to pending.
            if (uri != null) count++ else sm.addPendingUpload(full)
        }
    } catch (e: Throwable) {
        // Files saved before the failure are not added to the received badge.
        withContext(Dispatchers.Main) { ReceiveFailedToast(activity, e, null).invoke(this, null) }
        return
    }
    withContext(Dispatchers.Main) {
        activity.selectedPendingIds.clear()
        if (count > 0) {
            // Adds to the stored count: 2 stored plus 3 saved gives 5.
            val newCount = activity.prefs.getInt("new_received_count", 0) + count
            activity.prefs.edit().putInt("new_received_count", newCount).apply()
            activity.updateReceivedBadge()
        }
        activity.refreshSessionLists()
        Toast.makeText(
            activity,
            "已接收 $count / $total 个文件",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
