/*
 * Handles every tappable action on the main sharing screen from one listener class that branches
 * on an integer fixed at construction. Some branches act at once: they start or stop ShareService,
 * open other screens, or regenerate the pair code. Others build a dialog, size it the same way,
 * and give its buttons further listener objects that hold the dialog and the activity helper.
 * Slower work, such as update checks, cache clearing and confirming or rejecting uploads, runs on
 * the IO dispatcher in the activity's lifecycle scope. Most branches share MainActivity state: a
 * null sessionManager means no session is running, and selectedPendingIds and selectedSharedIds
 * narrow the batch actions.
 */
package app.async

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.ReceivedFilesActivity
import com.renmevia.nearshare.service.SessionManager
import com.renmevia.nearshare.service.ShareService
import com.renmevia.nearshare.ui.AuthActivity
import com.renmevia.nearshare.ui.MembershipActivity
import com.renmevia.nearshare.util.enableBlurBehind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.dialog.showUpgradeDialog

/**
 * Dispatches one click handler per actionId. Ids 10, 11 and 12 all open the drawer, and any
 * id not listed below, including anything above 20, opens the upload-limit dialog.
 */
internal class ActionClickListener(
    private val activity: MainActivity,
    private val actionId: Int,
) : View.OnClickListener {

    /**
     * Because actionId never changes, every click on a view using this instance runs the same
     * branch.
     */
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                val helper = activity.activityHelper
                Toast.makeText(helper.activity, R.string.cannot_find_device, Toast.LENGTH_SHORT).show()
                // The toast is shown right away on the main thread, and checkForUpdates then runs
                // on IO in lifecycleScope, so the job is cancelled if the activity is destroyed.
                helper.activity.lifecycleScope.launch(Dispatchers.IO) { checkForUpdates(helper) }
            }

            1 -> {
                val helper = activity.activityHelper
                // Cache clearing is moved off the main thread in the same way and is also tied to
                // the activity's lifecycle.
                helper.activity.lifecycleScope.launch(Dispatchers.IO) { clearCacheFiles(helper) }
            }

            2 -> {
                val helper = activity.activityHelper
                val activity = helper.activity
                // The layout is inflated with no parent, so its root layout params are not
                // applied; the window width and height are set explicitly below instead.
                val dialogView = LayoutInflater.from(activity).inflate(2131427377, null)
                dialogView.findViewById<TextView>(R.id.legalVersionText).text = activity.getString(R.string.legal_version, "1.1.2")
                val dialog = Dialog(activity)
                dialog.setContentView(dialogView)
                dialog.window?.apply {
                    setBackgroundDrawableResource(android.R.color.transparent)
                    // The margin is 32dp in pixels, taken off each side. For example, density 3.0
                    // gives 96 px, so a 1080 px wide screen gets an 888 px wide dialog whose
                    // height wraps its content.
                    val margin = (32 * activity.resources.displayMetrics.density).toInt()
                    setLayout(activity.resources.displayMetrics.widthPixels - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                val documents = listOf(2131230840, 2131230834, 2131230839, 2131230837, 2131230838)
                // zip pairs view ids with helper.documents by position and stops at the shorter
                // list. An id with no matching document gets no listener, and a document with no
                // id gets no button, so both lists must stay in the same order.
                for (entry in documents.zip(helper.documents)) {
                    // The paired document is passed as Any?, so ActionClickListener2 receives it
                    // untyped alongside the dialog and the helper.
                    dialogView.findViewById<View>(entry.first).setOnClickListener(ActionClickListener2(dialog, helper, entry.second as Any?, 2))
                }
                dialogView.findViewById<View>(R.id.btnCloseLegal).setOnClickListener(DialogDismissClickListener(dialog, 7))
                // Blur is enabled before show(), like in every other dialog branch here.
                dialog.enableBlurBehind()
                dialog.show()
            }

            3 -> activity.startActivity(Intent(activity, AuthActivity::class.java))
            4 -> activity.startActivity(Intent(activity, MembershipActivity::class.java))
            5 -> {
                val intent = Intent(activity, ShareService::class.java).apply { action = "com.example.h2share.STOP" }
                // On Android O and later the STOP intent goes through startForegroundService. That
                // platform call expects the service to enter the foreground promptly, even when it
                // is only being told to stop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(intent) else activity.startService(intent)
                // This undoes the disabled state and 0.5 alpha set by case 16, so sharing can be
                // started again.
                activity.btnStartShare.isEnabled = true
                activity.btnStartShare.alpha = 1.0f
                // The reminder listener is detached before the manager is dropped, so the old
                // manager no longer holds a callback into this activity.
                activity.sessionManager?.setReminderListener(null)
                // A null sessionManager is what cases 8, 9, 15, 17, 18 and 19 check to decide that
                // no session is running.
                activity.sessionManager = null
                activity.idleState.visibility = View.VISIBLE
                activity.sharingState.visibility = View.GONE
                activity.ivQRCode.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_qr_placeholder))
                activity.tvPairCode.text = ""
                // Both selection sets are emptied so stale ids cannot filter the lists of a later
                // session.
                activity.selectedPendingIds.clear()
                activity.selectedSharedIds.clear()
                activity.refreshSessionLists()
            }

            6 -> {
                val helper = activity.activityHelper
                val callback = MainActivityActions(activity, 4)
                // This local shadows the constructor's activity property. The callback on the line
                // above was built from the MainActivity, while everything below uses
                // helper.activity.
                val activity = helper.activity
                val dialogView = LayoutInflater.from(activity).inflate(2131427384, null)
                val dialog = Dialog(activity)
                dialog.setContentView(dialogView)
                dialog.window?.apply {
                    setBackgroundDrawableResource(android.R.color.transparent)
                    val margin = (32 * activity.resources.displayMetrics.density).toInt()
                    setLayout(activity.resources.displayMetrics.widthPixels - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                dialogView.findViewById<View>(R.id.btnCancel).setOnClickListener(DialogDismissClickListener(dialog, 9))
                // Cancel only dismisses the dialog, while confirm hands the MainActivityActions
                // callback to ActionClickListener2.
                dialogView.findViewById<View>(R.id.btnConfirm).setOnClickListener(ActionClickListener2(dialog, helper, callback as Any?, 3))
                dialog.enableBlurBehind()
                dialog.show()
            }

            7 -> {
                val helper = activity.activityHelper
                val callback = MainActivityActions(activity, 3)
                val host = helper.activity
                val dialogView = LayoutInflater.from(host).inflate(2131427380, null)
                val editText = dialogView.findViewById<EditText>(R.id.editSenderName)
                val checkBox = dialogView.findViewById<CheckBox>(R.id.checkRememberSender)
                val rememberRow = dialogView.findViewById<View>(R.id.layoutRememberSender)
                val dialog = Dialog(host)
                dialog.setContentView(dialogView)
                dialog.window?.apply {
                    setBackgroundDrawableResource(android.R.color.transparent)
                    val margin = (32 * host.resources.displayMetrics.density).toInt()
                    setLayout(host.resources.displayMetrics.widthPixels - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                dialogView.findViewById<View>(R.id.btnCancel).setOnClickListener(DialogDismissClickListener(dialog, 5))
                rememberRow.setOnClickListener(CheckToggleClickListener(0, checkBox))
                // The confirm listener gets the EditText and CheckBox views themselves, not their
                // values, along with the helper, the dialog and the callback.
                dialogView.findViewById<View>(R.id.btnConfirm).setOnClickListener(DialogActionListener(editText, helper, checkBox, dialog, callback))
                dialog.enableBlurBehind()
                dialog.show()
            }

            // With no session, let is skipped and the click does nothing. Otherwise the code is
            // regenerated before the QR is redrawn, so the QR shows the new code.
            8 -> activity.sessionManager?.let {
                it.regeneratePairCode()
                activity.updateSharingQrCode()
                Toast.makeText(activity, R.string.pair_code_regenerated, Toast.LENGTH_SHORT).show()
            }

            9 -> {
                // The file picker only opens while a session exists; otherwise a toast asks the
                // user to start sharing first.
                if (activity.sessionManager == null) Toast.makeText(activity, "请先开始分享", Toast.LENGTH_SHORT).show()
                else activity.filePickerLauncher.launch(Intent(activity, FilePickerActivity::class.java))
            }

            10, 11, 12 -> activity.openDrawer()
            13 -> {
                // Non-members get the upgrade dialog and the received-files screen stays closed.
                if (!MembershipManager.get(activity.applicationContext).status.isMember) {
                    showUpgradeDialog(activity, "已接收文件是会员功能，开通后即可使用。")
                } else {
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so updateReceivedBadge on the next line already reads the zero count.
                    activity.prefs.edit().putInt("new_received_count", 0).apply()
                    activity.updateReceivedBadge()
                    activity.startActivity(Intent(activity, ReceivedFilesActivity::class.java))
                }
            }

            14 -> {
                val activity = activity
                // The dialog opens only while the activity is alive and no stored dialog is
                // showing. The `!= true` check treats a null activity.dialog the same as one that
                // is not showing.
                if (!activity.isFinishing && !activity.isDestroyed && activity.dialog?.isShowing != true) {
                    val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_emergency_mode, null)
                    val dialog = Dialog(activity).also { dialog ->
                        dialog.setContentView(dialogView)
                        dialog.window?.apply {
                            setBackgroundDrawableResource(android.R.color.transparent)
                            val margin = (32 * activity.resources.displayMetrics.density).toInt()
                            setLayout(activity.resources.displayMetrics.widthPixels - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                    }
                    dialogView.findViewById<View>(R.id.btnEmergencyExit).setOnClickListener(DialogDismissClickListener(dialog, 3))
                    dialog.setOnDismissListener(DismissClearListener(activity))
                    // Storing the dialog here is what the guard above reads, so another tap while
                    // it is open does nothing.
                    activity.dialog = dialog
                    dialog.enableBlurBehind()
                    dialog.show()
                }
            }

            15 -> {
                val sessionManager = activity.sessionManager
                if (sessionManager != null) {
                    val pendingUploads = sessionManager.getPendingUploads()
                    if (pendingUploads.isEmpty()) Toast.makeText(activity, "暂无待确认文件", Toast.LENGTH_SHORT).show()
                    else {
                        val selectedPendingIds = activity.selectedPendingIds
                        // With nothing selected every pending upload is targeted; otherwise only
                        // the selected ones are. For example, pending ids a, b, c with selection
                        // {b, x} give targets [b]: x is ignored, and a selection with no pending
                        // match does nothing and shows no toast.
                        val targets = if (selectedPendingIds.isEmpty()) pendingUploads else pendingUploads.filter { it.uploadId in selectedPendingIds }
                        if (!targets.isEmpty()) {
                            val size = targets.size
                            // The count is taken on the main thread before confirmPendingUploads
                            // starts on IO with the same target list.
                            activity.lifecycleScope.launch(Dispatchers.IO, block = { confirmPendingUploads(activity, targets, sessionManager, size) })
                        }
                    }
                }
            }

            16 -> {
                val activity: MainActivity = activity
                // The enabled state of btnStartShare acts as a guard against starting twice. The
                // first tap disables and dims it, and only case 5 re-enables it.
                if (activity.btnStartShare.isEnabled) {
                    activity.btnStartShare.isEnabled = false
                    activity.btnStartShare.alpha = 0.5f
                    val intent = Intent(activity, ShareService::class.java).apply { action = "com.example.h2share.START" }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(intent) else activity.startService(intent)
                    // MainActivityRunnable(activity, 1) is posted on uiHandler 500 ms after the
                    // START intent is sent.
                    activity.uiHandler.postDelayed(MainActivityRunnable(activity, 1), 500L)
                }
            }

            17 -> {
                val sessionManager = activity.sessionManager
                if (sessionManager != null) {
                    val pendingUploads = sessionManager.getPendingUploads()
                    if (pendingUploads.isEmpty()) Toast.makeText(activity, "暂无待确认文件", Toast.LENGTH_SHORT).show()
                    else {
                        val selectedPendingIds = activity.selectedPendingIds
                        val targets = if (selectedPendingIds.isEmpty()) pendingUploads else pendingUploads.filter { it.uploadId in selectedPendingIds }
                        if (!targets.isEmpty()) {
                            val size = targets.size
                            // This uses the same empty check and selection rule as case 15, but
                            // the targets go to rejectPendingUploads.
                            activity.lifecycleScope.launch(Dispatchers.IO, block = { rejectPendingUploads(activity, targets, sessionManager, size) })
                        }
                    }
                }
            }

            18 -> {
                val sessionManager = activity.sessionManager
                if (sessionManager != null) {
                    val sharedFiles = sessionManager.getSharedFiles()
                    if (sharedFiles.isEmpty()) Toast.makeText(activity, "暂无分享文件", Toast.LENGTH_SHORT).show()
                    else {
                        val selectedSharedIds = activity.selectedSharedIds
                        // If no shared file is selected, every shared file is cancelled. For
                        // example, three shared files and an empty selection remove all three and
                        // show a count of 3.
                        val targets = if (selectedSharedIds.isEmpty()) sharedFiles else sharedFiles.filter { it.id in selectedSharedIds }
                        if (!targets.isEmpty()) {
                            for (sharedFile in targets) sessionManager.removeSharedFile(sharedFile.id)
                            // The selection is cleared after removal because its ids no longer
                            // match any shared file.
                            selectedSharedIds.clear()
                            activity.updateSharedFilesUi(null)
                            Toast.makeText(activity, "已取消 " + targets.size + " 个分享", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            19 -> {
                val sessionManager = activity.sessionManager
                if (sessionManager != null) {
                    val peers = sessionManager.getPeers()
                    if (peers.isEmpty()) Toast.makeText(activity, "暂无接入设备", Toast.LENGTH_SHORT).show()
                    else {
                        // Peer selection is read from the session manager, not the activity, and
                        // is cleared after kicking, since the kicked ids are gone.
                        val selectedPeerIds = sessionManager.getSelectedPeerIds()
                        val targets = if (selectedPeerIds.isEmpty()) peers else peers.filter { it.peerId in selectedPeerIds }
                        if (!targets.isEmpty()) {
                            for (connectedPeer in targets) sessionManager.kickPeer(connectedPeer.peerId)
                            sessionManager.clearSelectedPeers()
                            activity.refreshSessionLists()
                            // The count shown is the number of kickPeer calls issued, that is,
                            // targets.size.
                            Toast.makeText(activity, "已踢出 " + targets.size + " 个设备", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            20 -> {
                val helper = activity.activityHelper
                val callback = MainActivityUiCallback(activity, 2)
                val host = helper.activity
                // A separate SessionManager is built only to read and save the device name, so
                // this dialog works even when activity.sessionManager is null.
                val sessionManager = SessionManager(host)
                val dialogView = LayoutInflater.from(host).inflate(2131427381, null)
                val editText = dialogView.findViewById<EditText>(R.id.editDeviceName)
                editText.setText(sessionManager.getDeviceName())
                // The cursor is placed after the current name so typing appends to it.
                editText.setSelection(editText.text.length)
                val dialog = Dialog(host)
                dialog.setContentView(dialogView)
                dialog.window?.apply {
                    setBackgroundDrawableResource(android.R.color.transparent)
                    val margin = (32 * host.resources.displayMetrics.density).toInt()
                    setLayout(host.resources.displayMetrics.widthPixels - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                dialogView.findViewById<View>(R.id.btnCancel).setOnClickListener(DialogDismissClickListener(dialog, 6))
                dialogView.findViewById<View>(R.id.btnConfirm).setOnClickListener(DialogActionListener(editText, sessionManager, callback, helper, dialog, 3))
                dialog.enableBlurBehind()
                dialog.show()
            }

            else -> {
                val helper = activity.activityHelper
                val callback = MainActivityUiCallback(activity, 1)
                val host = helper.activity
                val dialogView = LayoutInflater.from(host).inflate(2131427386, null)
                val radioGroup = dialogView.findViewById<RadioGroup>(R.id.radioGroupSize)
                val customSizeText = dialogView.findViewById<EditText>(R.id.editCustomSize)
                val sizeOptions = mapOf(
                    R.id.radio200 to 200,
                    R.id.radio500 to 500,
                    R.id.radio1024 to 1024,
                    R.id.radio2048 to 2048
                )
                // If no limit was ever saved, 2048 MB is assumed.
                val currentLimit = helper.prefs.getInt("max_upload_size_mb", 2048)
                // This finds the radio id whose megabyte value equals the saved limit. For
                // example, 500 checks radio500 and disables the custom field, while 300 matches
                // nothing, so radioCustom is checked and the field shows "300" and stays enabled.
                val key = sizeOptions.entries.firstOrNull { it.value == currentLimit }?.key
                if (key != null) {
                    radioGroup.check(key)
                    customSizeText.isEnabled = false
                } else {
                    radioGroup.check(R.id.radioCustom)
                    customSizeText.setText(currentLimit.toString())
                    customSizeText.setSelection(customSizeText.text.length)
                }
                // The listener is attached after the initial check() calls, so those programmatic
                // checks do not trigger it.
                radioGroup.setOnCheckedChangeListener(CustomSizeRadioListener(customSizeText, currentLimit))
                val dialog = Dialog(host)
                dialog.setContentView(dialogView)
                dialog.window?.apply {
                    setBackgroundDrawableResource(android.R.color.transparent)
                    val margin = (32 * host.resources.displayMetrics.density).toInt()
                    setLayout(host.resources.displayMetrics.widthPixels - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                dialogView.findViewById<View>(R.id.btnCancel).setOnClickListener(DialogDismissClickListener(dialog, 8))
                // The confirm listener gets the same sizeOptions map, so it can turn the checked
                // radio id back into megabytes, plus the custom field for the radioCustom case.
                dialogView.findViewById<View>(R.id.btnConfirm).setOnClickListener(UploadLimitClickListener(radioGroup, customSizeText, helper, sizeOptions, callback, dialog))
                dialog.enableBlurBehind()
                dialog.show()
            }
        }
    }
}
