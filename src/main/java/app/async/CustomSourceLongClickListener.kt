/*
 * Builds the long-press menu for a custom source card and wires its three buttons. Cancel closes
 * the menu. Rename closes it and opens a second dialog prefilled with the current name, whose
 * confirm goes to DialogActionListener. Delete removes the source from the aggregator, drops its
 * metadata entry and reloads the grid.
 */
package app.async

import android.app.Dialog
import android.view.View
import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.databinding.DialogCustomSourceMenuBinding
import com.renmevia.nearshare.databinding.DialogRenameSourceBinding
import com.renmevia.nearshare.source.SourceAggregator

/**
 * Long press on a custom source card: a menu to rename it (DialogActionListener kind 0) or remove
 * it; both reload the grid.
 */
class CustomSourceLongClickListener(
    private val activity: FilePickerActivity,
    private val meta: SourceAggregator.GroupMeta,
    private val name: String,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        // Cards without a custom id are not custom sources: returning false leaves the long press
        // unconsumed and no menu opens.
        val customId = meta.customId ?: return false
        val menu = DialogCustomSourceMenuBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity)
        dialog.setContentView(menu.root)
        menu.tvMenuTitle.text = name
        menu.btnCancel.setOnClickListener(DialogDismissClickListener(dialog, 0))
        menu.btnRename.setOnClickListener {
            dialog.dismiss()
            val rename = DialogRenameSourceBinding.inflate(activity.layoutInflater)
            val renameDialog = Dialog(activity)
            renameDialog.setContentView(rename.root)
            // The card name carries the custom-source prefix; the field gets the bare name, and
            // that bare name is also passed on as the old name.
            val oldName = name.removePrefix("自定义：")
            rename.etSourceName.setText(oldName)
            rename.btnCancel.setOnClickListener(DialogDismissClickListener(renameDialog, 0))
            rename.btnConfirm.setOnClickListener(DialogActionListener(rename.etSourceName, activity, customId, oldName, renameDialog, 0))
            renameDialog.show()
        }
        menu.btnDelete.setOnClickListener {
            dialog.dismiss()
            activity.sourceAggregator.removeCustomSource(customId)
            // The card's entry is dropped from metadata under its displayed name before
            // loadSources rebuilds the grid.
            activity.metadata = activity.metadata - name
            activity.loadSources()
        }
        dialog.show()
        // Returning true consumes the long press, so no click follows it.
        return true
    }
}
