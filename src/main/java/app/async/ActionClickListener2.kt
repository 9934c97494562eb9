/*
 * Runs one of six click actions chosen by the integer mode: naming a custom source before the
 * media picker opens, toggling a received file's selection, showing a legal document, logging out,
 * handling a tap on a membership product, and, for any other mode, downloading an update. Both
 * constructors store three untyped references plus the mode, and onClick casts them back to the
 * types its branch expects, so a caller must pass objects that match the mode it chooses. Slow
 * work goes to CoroutineLauncher on the activity's lifecycleScope, mostly on the background
 * dispatcher.
 */
package app.async

import android.app.Dialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.coroutine.CoroutineDispatchers
import app.coroutine.CoroutineLauncher
import app.update.UpdatePrompt
import app.membership.OpenLinkHandler
import app.runnable.ScrollRunnable
import com.renmevia.nearshare.license.SessionType
import app.update.UpdateDownloadTask
import app.update.UpdateManager
import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.ReceivedFilesActivity
import com.renmevia.nearshare.license.ProductDto
import com.renmevia.nearshare.ui.MembershipActivity
import com.renmevia.nearshare.update.UpdateInfo
import com.renmevia.nearshare.util.enableBlurBehind

class ActionClickListener2 : View.OnClickListener {
    /**
     * Fixed at construction; 0 to 4 select a branch, and every other value falls through to the
     * update-download path at the end of onClick.
     */
    val mode: Int
    val target: Any?
    val payload: Any?
    val dialog: Any?

    constructor(owner: KeyEvent.Callback, mode: Any?, input: Any?, actionMode: Int) {
        // In this overload the argument named mode lands in payload and input lands in dialog, so
        // parameter names do not match field names.
        this.mode = actionMode
        target = owner
        payload = mode
        dialog = input
    }

    /**
     * Same three references as the other overload, taken in a different argument order; only the
     * field mapping differs.
     */
    constructor(dialog: Dialog, owner: Any?, input: Any?, actionMode: Int) {
        this.mode = actionMode
        this.dialog = dialog
        target = owner
        payload = input
    }

    // The mode selects which dialog or list action this listener performs.
    override fun onClick(v: View?) {
        val extra = payload
        val owner = target
        val host = dialog

        // A blank or whitespace-only name does nothing and leaves the dialog open so the user can
        // correct it.
        if (mode == 0) {
            val et = owner as EditText
            val name = et.text.toString().trim()
            if (!name.isBlank()) {
                val activity = extra as FilePickerActivity
                // The name is set on the activity before the picker launches, so it is already in
                // place by the time any picker result comes back.
                activity.pendingCustomSourceName = name
                (host as Dialog).dismiss()
                activity.pickMediaLauncher.launch(null)
            }
            return
        }
        if (mode == 1) {
            val activity = owner as ReceivedFilesActivity
            val sel = activity.selectedFiles
            val file = extra as ReceivedFile
            val fileId = file.id
            // Toggle: an id already in the set is removed, otherwise it is added, and added then
            // drives both the check background and the badge.
            val added = !sel.contains(fileId)
            if (added) sel.add(fileId) else sel.remove(fileId)

            val holder = host as SelectionHolder
            val bg = ContextCompat.getDrawable(
                activity,
                if (added) R.drawable.rounded_radio else R.drawable.rounded_lever
            )
            holder.checkView.setBackground(bg)
            // 0 is View.VISIBLE and 8 is View.GONE, so a deselected badge takes up no space.
            holder.badgeView.setVisibility(if (added) 0 else 8)
            activity.updateButtons()
            return
        }
        // The current dialog is dismissed before the document dialog is built, so only one is on
        // screen.
        if (mode == 2) {
            (host as Dialog).dismiss()
            val helper = owner as LegalDocumentsHelper
            val activity = helper.activity
            val dialogView =
                LayoutInflater.from(activity).inflate(R.layout.dialog_legal_document, null)
            val tvTitle = dialogView.findViewById<TextView>(R.id.documentTitle)
            val tvContent =
                dialogView.findViewById<TextView>(R.id.documentContent)
            val doc = extra as LegalDoc
            tvTitle.setText(activity.getString(doc.titleRes))

            val dlg = Dialog(activity).apply {
                setContentView(dialogView)
                val window = getWindow()
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                    // Worked example: at density 2.0 on a 1080 by 2400 px screen the margin is 64
                    // px, giving a window 952 px wide and 1680 px tall.
                    val margin = (32 * activity.getResources().getDisplayMetrics().density).toInt()
                    window.setLayout(
                        activity.getResources().getDisplayMetrics().widthPixels - margin * 2,
                        (activity.getResources().getDisplayMetrics().heightPixels * 0.7f).toInt()
                    )
                }
            }
            dialogView.findViewById<View>(R.id.closeDocumentButton)
                .setOnClickListener(DialogDismissClickListener(dlg, 4))

            val scope = activity.lifecycleScope
            // LegalTextLoader fills tvContent from the background dispatcher; the dialog below is
            // shown right after this call, without waiting here for the text.
            CoroutineLauncher.launch(
                scope,
                CoroutineDispatchers.background,
                null,
                LegalTextLoader(helper, doc, dlg, tvContent),
                2
            )

            dlg.enableBlurBehind()
            dlg.show()
            return
        }
        if (mode == 3) {
            (host as Dialog).dismiss()
            val helper = owner as LegalDocumentsHelper
            val activity = helper.activity
            val scope = activity.lifecycleScope
            val callback = extra as MainActivityActions
            CoroutineLauncher.launch(
                scope,
                CoroutineDispatchers.background,
                null,
                LogoutCoroutine(helper, callback)::invoke,
                2
            )
            return
        }
        if (mode == 4) {
            val view = host as View
            val activity = owner as MembershipActivity
            // Without a MAIN session the tap stores purchase_entry as the pending action and
            // starts authentication instead of buying.
            if (activity.licenseManager.getSession(SessionType.MAIN) != null) {
                val item = extra as ProductDto
                val purchaseLink = item.link
                // A non-blank link is opened through OpenLinkHandler; unlike the other launches
                // this one passes a null dispatcher.
                if (purchaseLink != null && !purchaseLink.isBlank()) {
                    val scope = activity.lifecycleScope
                    CoroutineLauncher.launch(
                        scope,
                        null,
                        null,
                        OpenLinkHandler(activity, purchaseLink),
                        3
                    )
                } else {
                    // With no link, every product row child is dimmed to 0.6 and the tapped view
                    // restored to 1 to mark it chosen, focus moves to the card code field, and the
                    // scroll is posted to run later on the view's queue.
                    for (i in 0 until activity.llProductRow.getChildCount()) {
                        activity.llProductRow.getChildAt(i).setAlpha(0.6f)
                    }
                    view.setAlpha(1f)
                    activity.etCardCode.requestFocus()
                    activity.svMembership.post(ScrollRunnable(1, activity))
                }
            } else {
                activity.pendingAction = "purchase_entry"
                activity.launchAuth("purchase_entry")
            }
            return
        }

        (host as Dialog).dismiss()
        val helper = owner as UpdatePrompt
        val updateInfo = extra as UpdateInfo
        val apkUrl = updateInfo.apkUrl
        val activity = helper.activity as AppCompatActivity

        // With no apkUrl only a download_failed toast appears; the prompt dialog has already been
        // dismissed.
        if (apkUrl == null) {
            Toast
                .makeText(activity, R.string.download_failed, 0)
                .show()
        } else {
            val mgr = UpdateManager(activity)
            val dialogView =
                LayoutInflater.from(activity).inflate(R.layout.dialog_downloading, null)
            val dlg = Dialog(activity).apply {
                setContentView(dialogView)
                // The downloading dialog cannot be cancelled, is shown before the task starts, and
                // is handed to UpdateDownloadTask.
                setCancelable(false)
                val win = getWindow()
                if (win != null) {
                    win.setBackgroundDrawableResource(android.R.color.transparent)
                    val m = (32 * activity.getResources().getDisplayMetrics().density).toInt()
                    // A height of -2 is WRAP_CONTENT, so only the width is fixed to the screen
                    // minus both margins.
                    win.setLayout(
                        activity.getResources().getDisplayMetrics().widthPixels - m * 2,
                        -2
                    )
                }
                enableBlurBehind()
                show()
            }
            val scope = activity.lifecycleScope
            CoroutineLauncher.launch(
                scope,
                CoroutineDispatchers.background,
                null,
                UpdateDownloadTask(
                    mgr,
                    apkUrl,
                    updateInfo,
                    helper,
                    dlg
                ),
                2
            )
        }
    }
}
