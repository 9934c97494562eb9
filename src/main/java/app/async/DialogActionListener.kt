/*
 * Handles clicks from several dialogs, selected by kind: 0 renames a custom source, 1 toggles a
 * peer's selection, 2 submits a card code, and any other value saves the device name. Five untyped
 * fields hold whatever each dialog needs, and onClick casts them back per kind, so the constructor
 * arguments must match the kind. The second constructor fixes kind 2 and maps the card code
 * dialog's typed arguments into the same fields.
 */
package app.async

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.coroutine.CoroutineDispatchers
import app.coroutine.CoroutineLauncher
import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.service.SessionManager

class DialogActionListener : View.OnClickListener {
    val kind: Int
    val input: Any?
    val host: Any?
    val checkBox: Any?
    val context: Any?
    val dialog: KeyEvent.Callback

    constructor(
        input: Any?,
        host: Any?,
        checkBox: Any?,
        context: Any?,
        dialog: KeyEvent.Callback,
        kind: Int
    ) {
        this.kind = kind
        this.input = input
        this.host = host
        this.checkBox = checkBox
        this.context = context
        this.dialog = dialog
    }

    /**
     * Always kind 2; the Dialog is stored in dialog and the actions callback in context, despite
     * the parameter names.
     */
    constructor(
        owner: EditText,
        helper: LegalDocumentsHelper,
        input: CheckBox,
        callback: Dialog,
        activity: MainActivityActions
    ) {
        kind = 2
        this.input = owner
        this.host = helper
        this.checkBox = input
        this.context = activity
        this.dialog = callback
    }

    override fun onClick(v: View?) {
        val callback = this.dialog
        val extra = this.context
        val checkBox = this.checkBox
        val adapter = this.host
        val input = this.input

        if (kind == 0) {
            val et = input as EditText
            val rawText = et.text.toString()
            val name = rawText.trim()
            // A blank name does nothing and keeps the dialog open.
            if (!name.isBlank()) {
                val activity = adapter as FilePickerActivity
                val key = checkBox as String
                // The rename uses the key held in checkBox, while the metadata entry removed is
                // the prefixed value from context. The map is copied, edited and reassigned rather
                // than changed in place.
                activity.sourceAggregator.renameCustomSource(key, name)
                val curMeta = activity.metadata
                val merged = curMeta.toMutableMap()
                merged.remove("自定义：" + (extra as String))
                activity.metadata = merged
                (callback as Dialog).dismiss()
                // Sources are reloaded after the dismiss so the list shows the new name.
                activity.loadSources()
                Toast
                    .makeText(activity, "已重命名为「$name」", 0)
                    .show()
            }
            return
        }
        if (kind == 1) {
            val mgr = input as SessionManager?
            val peer = adapter as SessionManager.PeerInfo
            // A null manager counts as unselected, so targetState becomes true and nothing is
            // stored, while the views below still switch to selected.
            val targetState = !(mgr?.isPeerSelected(peer.peerId) ?: false)
            mgr?.setPeerSelected(peer.peerId, targetState)
            val activity = extra as MainActivity
            val bg = ContextCompat.getDrawable(
                activity,
                if (targetState) R.drawable.rounded_radio else R.drawable.rounded_lever
            )
            (checkBox as View).background = bg
            (callback as ImageView)
                .setVisibility(if (targetState) 0 else 8)
            activity.updateActionButtons()
            return
        }
        if (kind == 2) {
            val inputText = (input as EditText).text.toString()
            val helper = adapter as LegalDocumentsHelper
            // Checks run in order: an empty code first, then the agreement box. Each failure shows
            // a toast and returns with the dialog open; only when both pass is the dialog
            // dismissed and LicenseLoadCoroutine started.
            if (inputText.isBlank()) {
                val message = R.string.card_code_empty
                Toast
                    .makeText(helper.activity, message, 0)
                    .show()
                return
            }
            if (!(checkBox as CheckBox).isChecked) {
                Toast
                    .makeText(
                        helper.activity,
                        R.string.card_code_agree,
                        0
                    )
                    .show()
                return
            }
            (callback as Dialog).dismiss()
            val scope = helper.activity
            val owner2 = scope.lifecycleScope
            CoroutineLauncher.launch(
                owner2,
                CoroutineDispatchers.background,
                null,
                LicenseLoadCoroutine(
                    helper,
                    inputText,
                    extra as MainActivityActions
                )::invoke,
                2
            )
            return
        }

        val nameText = (input as EditText).text.toString().trim()
        // Unlike kind 0, this branch dismisses the dialog even when the trimmed name is empty;
        // only a non-empty name is saved, passed to the callback and confirmed with a toast.
        if (nameText.length > 0) {
            val manager = adapter as SessionManager
            manager.saveDeviceName(nameText)
            (checkBox as MainActivityUiCallback).invoke(nameText)
            val message = R.string.device_name_saved
            Toast
                .makeText(
                    (extra as LegalDocumentsHelper).activity,
                    message,
                    Toast.LENGTH_SHORT
                )
                .show()
        }
        (callback as Dialog).dismiss()
    }
}
