/*
 * Adapts ReceivedFilesActivity's files list for a list view: count, items and ids come straight
 * from activity.files. Each row is bound in getView from the activity's selection set, date format
 * and bitmap decoders. Rows are recycled, so every bind resets the check state, the text and the
 * thumbnail. The thumbnail load checks the view's tag before drawing. The row click goes to
 * ActionClickListener2 mode 1 together with a holder of the selection views.
 */
package app.async

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.text.format.Formatter
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.renmevia.nearshare.R
import com.renmevia.nearshare.ReceivedFilesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * Rows of the received-files list: name, size and date, the category badge or an image thumbnail, and the
 * selection mark. A tap toggles the row's selection.
 */
class FileListAdapter(private val activity: ReceivedFilesActivity) : BaseAdapter() {
    override fun getCount(): Int = activity.files.size

    override fun getItem(position: Int): ReceivedFile = activity.files[position]

    /**
     * Row ids are the files' own ids rather than their positions.
     */
    override fun getItemId(position: Int): Long = activity.files[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is; a row is inflated only when none is passed in.
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.item_received_file, parent, false)
        val file = getItem(position)
        // The holder is rebuilt on every bind and passed to the click listener below.
        val holder = SelectionHolder(view.findViewById(R.id.vCheck), view.findViewById(R.id.ivCheckIcon))
        val selected = activity.selectedFiles.contains(file.id)
        holder.checkView.background = ContextCompat.getDrawable(
            activity,
            if (selected) R.drawable.rounded_radio else R.drawable.rounded_lever
        )
        holder.badgeView.visibility = if (selected) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvFileName).text = file.name
        view.findViewById<TextView>(R.id.tvFileSize).text =
            "${Formatter.formatFileSize(activity, file.size)} · ${activity.dateFormat.format(Date(file.lastModified))}"
        view.findViewById<TextView>(R.id.tvIcon).text = file.category

        // The thumbnail is decoded off the main thread and shown only if the row still holds this file.
        val thumb = view.findViewById<ImageView>(R.id.ivThumbnail)
        // Tagging the view with the file id and hiding it clears a thumbnail left by the file the
        // recycled row showed before. For example, when a row moves from file 7 to file 9, file
        // 7's late bitmap is dropped because the tag now reads 9.
        thumb.tag = file.id
        thumb.visibility = View.GONE
        if (file.mime.startsWith("image/")) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                // The local path is tried first, sampled toward 120×120. The content uri is used
                // when there is no path or when decoding the path gave null.
                val bitmap = file.filePath?.let { activity.decodeSampledBitmapFromFile(it, 120, 120) }
                    ?: file.uri?.let { activity.decodeSampledBitmapFromUri(it, 120, 120) }
                withContext(Dispatchers.Main) {
                    if (bitmap != null && thumb.tag == file.id) {
                        thumb.setImageBitmap(bitmap)
                        thumb.visibility = View.VISIBLE
                    }
                }
            }
        }
        view.setOnClickListener(ActionClickListener2(activity, file, holder, 1))
        return view
    }
}
