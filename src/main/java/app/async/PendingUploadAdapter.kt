/*
 * Backs the pending-upload ListView. updatePendingUploads compares old and new lists by their
 * joined rendered strings. On both paths it trims the activity's selectedPendingIds to ids still
 * present, so the selection never names a vanished upload. getView binds the type label and
 * gradient, the name, a date-and-size line, the thumbnail and the selection check. Every row gets
 * new listeners.
 */
package app.async

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.service.SessionManager

class PendingUploadAdapter(private val activity: MainActivity) : BaseAdapter() {
    var pendingUploads: List<SessionManager.PendingUpload> = emptyList()

    fun updatePendingUploads(newUploads: List<SessionManager.PendingUpload>) {
        // Equal strings keep the current list, but selection is still pruned. retainAll returns
        // true only when it removed something: with {a, b} selected and new ids {a}, b is dropped
        // and the list redraws.
        if (pendingUploads.joinToString("|", transform = SwitchFunction(3) as (SessionManager.PendingUpload) -> CharSequence) == newUploads.joinToString("|", transform = SwitchFunction(4) as (SessionManager.PendingUpload) -> CharSequence)) {
            val ids = newUploads.map { it.uploadId }.toSet()
            if (activity.selectedPendingIds.retainAll(ids)) {
                notifyDataSetChanged()
            }
            return
        }
        // A changed list is swapped in and pruned the same way, and the list is always redrawn.
        pendingUploads = newUploads
        val ids = newUploads.map { it.uploadId }.toSet()
        activity.selectedPendingIds.retainAll(ids)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = pendingUploads.size
    override fun getItem(position: Int): Any = pendingUploads[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View {
        val view = v ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_pending_upload, parent, false)
        val upload = pendingUploads[position]

        val vPendingTypeBg = view.findViewById<View>(R.id.vTypeBg)
        val tvPendingIcon = view.findViewById<TextView>(R.id.tvIcon)
        val ivPendingThumbnail = view.findViewById<ImageView>(R.id.ivThumbnail)
        val tvPendingFileName = view.findViewById<TextView>(R.id.tvFileName)
        val tvPendingSize = view.findViewById<TextView>(R.id.tvFileSize)
        val vPendingCheck = view.findViewById<View>(R.id.vCheck)
        val ivPendingCheckIcon = view.findViewById<ImageView>(R.id.ivCheckIcon)

        val label = MainActivity.extensionLabel(activity, upload.fileName)
        tvPendingIcon.text = label

        val iconBg = MainActivity.createGradientBackground(
            activity,
            MainActivity.fileColorForExtension(activity, upload.fileName),
            MainActivity.fileLightColorForExtension(activity, upload.fileName)
        )
        vPendingTypeBg.background = iconBg

        tvPendingFileName.text = upload.fileName
        val dateStr = StringBuilder()
        dateStr.append(MainActivity.formatDate(activity, upload.uploadedAt))
        // The separator is added only when uploadedAt is positive, so a zero time puts the size
        // right after the date text.
        if (upload.uploadedAt > 0L) dateStr.append(" · ")
        dateStr.append(MainActivity.formatFileSize(activity, upload.fileSize))
        tvPendingSize.text = dateStr.toString()

        // Each bind resets the row to the icon before bindThumbnail runs, so a recycled row does
        // not keep the previous upload's thumbnail. The last argument joins id and time, e.g.
        // "u7_42", so the same id with a new time gives a different string.
        ivPendingThumbnail.visibility = View.GONE
        tvPendingIcon.visibility = View.VISIBLE
        MainActivity.bindThumbnail(
            activity,
            ivPendingThumbnail,
            tvPendingIcon,
            upload.cachePath,
            upload.mime,
            "${upload.uploadId}_${upload.uploadedAt}"
        )

        // Selection lives in the activity, not the adapter, so it survives the list being
        // replaced.
        val isSelected = activity.selectedPendingIds.contains(upload.uploadId)
        val checkRes = if (isSelected) R.drawable.ic_check_square_on else R.drawable.ic_check_square_off
        vPendingCheck.background = ContextCompat.getDrawable(activity, checkRes)
        ivPendingCheckIcon.visibility = if (isSelected) View.VISIBLE else View.GONE

        // Kind 0 marks a pending upload; the shared-file list passes 1 for the same listener.
        view.setOnClickListener(SelectionToggleListener(activity, upload, vPendingCheck, ivPendingCheckIcon, 0))
        view.findViewById<ImageButton>(R.id.btnMore).setOnClickListener(ActionClickListener3(2, activity, upload))

        return view
    }
}
