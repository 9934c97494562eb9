/*
 * Runs one of four updates on MainActivity, chosen by kind, and is meant to be posted to the UI
 * thread.
 */
package app.async

import android.widget.Toast
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.service.ShareService

class MainActivityRunnable(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 resizes all three list views to fit their current rows.
                activity.fitListViewHeight(activity.lvPeers)
                activity.fitListViewHeight(activity.lvPendingUploads)
                activity.fitListViewHeight(activity.lvSharedFiles)
            }
            1 -> {
                // Kind 1 checks whether sharing really started. On failure it makes the start
                // button enabled and fully opaque again before showing the toast.
                if (ShareService.isSharing) {
                    activity.updateSharingState()
                } else {
                    activity.btnStartShare.isEnabled = true
                    activity.btnStartShare.alpha = 1f
                    Toast.makeText(activity, "启动分享失败，请检查网络", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> activity.refreshSessionLists()
            else -> Toast.makeText(activity, "接入方发送了提醒", Toast.LENGTH_LONG).show()
        }
    }
}
