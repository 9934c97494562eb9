package app.async

import android.app.AlertDialog
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.service.SessionManager
import com.renmevia.nearshare.license.DeviceDto
import com.renmevia.nearshare.ui.MembershipActivity
import app.membership.deviceUnbinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Row buttons. Kind 0 opens a picker group (first = its name, second = the picker); kinds 1–3 run
 * the single-item form of their section's action on MainActivity (first = the activity): 1 kicks a
 * peer, 2 accepts or cancels a pending upload, 3 stops sharing a file.
 */
class ActionClickListener3(private val kind: Int, private val first: Any?, private val second: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 0) {
            val activity = second as FilePickerActivity
            val name = first as String
            activity.searchQuery = name
            activity.toolbar.title = name
            activity.lifecycleScope.launch(Dispatchers.IO) { loadGroupFiles(activity, name) }
            return
        }
        if (kind == 5) {
            // Kind 5 unbinds a device row of the membership screen (first = the screen, second = the device).
            val screen = first as MembershipActivity
            screen.lifecycleScope.launch(Dispatchers.IO) { deviceUnbinder(screen, second as DeviceDto) }
            return
        }
        val activity = first as MainActivity
        val sm = activity.sessionManager ?: return
        when (kind) {
            1 -> {
                val peer = second as SessionManager.PeerInfo
                sm.kickPeer(peer.peerId)
                sm.setPeerSelected(peer.peerId, false)
                activity.refreshSessionLists()
                Toast.makeText(activity, "已踢出 1 个设备", Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val upload = second as SessionManager.PendingUpload
                AlertDialog.Builder(activity)
                    .setTitle(upload.fileName)
                    .setItems(arrayOf("接收", "取消")) { _, which ->
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            if (which == 0) confirmPendingUploads(activity, listOf(upload), sm, 1)
                            else rejectPendingUploads(activity, listOf(upload), sm, 1)
                        }
                    }
                    .show()
            }
            else -> {
                val file = second as SessionManager.SharedFile
                sm.removeSharedFile(file.id)
                activity.selectedSharedIds.remove(file.id)
                activity.updateSharedFilesUi(null)
                Toast.makeText(activity, "已取消 1 个分享", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
