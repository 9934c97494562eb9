/*
 * Backs the shared-file ListView. updateSharedFiles compares old and new lists by their joined
 * rendered strings. On both paths it trims the activity's selectedSharedIds to ids still present.
 * getView binds the type label and gradient, the name, a date-and-size line and the thumbnail. It
 * also shows the capacity token and fade for rejected files, plus the selection check.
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

class SharedFileAdapter(private val activity: MainActivity) : BaseAdapter() {
    var sharedFiles: List<SessionManager.SharedFile> = emptyList()

    fun updateSharedFiles(newFiles: List<SessionManager.SharedFile>) {
        // Equal strings keep the current list, but selection is still pruned against the new ids.
        if (sharedFiles.joinToString("|", transform = SwitchFunction(5) as (SessionManager.SharedFile) -> CharSequence) == newFiles.joinToString("|", transform = SwitchFunction(6) as (SessionManager.SharedFile) -> CharSequence)) {
            val ids = newFiles.map { it.id }.toSet()
            // retainAll returns true only when it removed ids: with {x, y} selected and new ids
            // {x}, y is dropped and the list redraws.
            if (activity.selectedSharedIds.retainAll(ids)) {
                notifyDataSetChanged()
            }
            return
        }
        // A changed list is swapped in, pruned the same way and always redrawn.
        sharedFiles = newFiles
        val ids = newFiles.map { it.id }.toSet()
        activity.selectedSharedIds.retainAll(ids)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = sharedFiles.size
    override fun getItem(position: Int): Any = sharedFiles[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View {
        val view = v ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_shared_file, parent, false)
        val file = sharedFiles[position]

        val vTypeBg = view.findViewById<View>(R.id.vTypeBg)
        val tvIcon = view.findViewById<TextView>(R.id.tvIcon)
        val ivThumbnail = view.findViewById<ImageView>(R.id.ivThumbnail)
        val tvFileName = view.findViewById<TextView>(R.id.tvFileName)
        val tvFileSize = view.findViewById<TextView>(R.id.tvFileSize)
        val tvCapacityToken = view.findViewById<TextView>(R.id.tvCapacityToken)
        val vCheck = view.findViewById<View>(R.id.vCheck)
        val ivCheckIcon = view.findViewById<ImageView>(R.id.ivCheckIcon)

        val label = MainActivity.extensionLabel(activity, file.name)
        tvIcon.text = label

        val iconBg = MainActivity.createGradientBackground(
            activity,
            MainActivity.fileColorForExtension(activity, file.name),
            MainActivity.fileLightColorForExtension(activity, file.name)
        )
        vTypeBg.background = iconBg

        tvFileName.text = file.name
        val dateStr = StringBuilder()
        dateStr.append(MainActivity.formatDate(activity, file.lastModified))
        // The separator appears only when lastModified is positive, so a zero time puts the size
        // right after the date text.
        if (file.lastModified > 0L) dateStr.append(" · ")
        dateStr.append(MainActivity.formatFileSize(activity, file.size))
        tvFileSize.text = dateStr.toString()

        // A rejected file shows the capacity token and drops its name, size and type background to
        // 0.45 alpha.
        val isRejected = file.rejected
        tvCapacityToken.visibility = if (isRejected) View.VISIBLE else View.GONE

        // Non-rejected rows set alpha back to 1. This is needed because a recycled row may have
        // been faded for a rejected file.
        val fadeAlpha = if (isRejected) 0.45f else 1f
        tvFileName.alpha = fadeAlpha
        tvFileSize.alpha = fadeAlpha
        vTypeBg.alpha = fadeAlpha

        // The row is reset to the icon before bindThumbnail, so it never keeps the previous file's
        // thumbnail. The last argument joins id and lastModified, e.g. "f_3_42".
        ivThumbnail.visibility = View.GONE
        tvIcon.visibility = View.VISIBLE
        MainActivity.bindThumbnail(
            activity,
            ivThumbnail,
            tvIcon,
            file.path,
            file.mime,
            "${file.id}_${file.lastModified}"
        )

        // Selection is read from the activity's set, which updateSharedFiles keeps free of ids no
        // longer listed.
        val isSelected = activity.selectedSharedIds.contains(file.id)
        val checkRes = if (isSelected) R.drawable.ic_check_square_on else R.drawable.ic_check_square_off
        vCheck.background = ContextCompat.getDrawable(activity, checkRes)
        ivCheckIcon.visibility = if (isSelected) View.VISIBLE else View.GONE

        // Kind 1 marks a shared file for the toggle listener, and pending uploads use 0. Both
        // listeners are replaced on every bind.
        view.setOnClickListener(SelectionToggleListener(activity, file, vCheck, ivCheckIcon, 1))
        view.findViewById<ImageButton>(R.id.btnMore).setOnClickListener(ActionClickListener3(3, activity, file))

        return view
    }
}
