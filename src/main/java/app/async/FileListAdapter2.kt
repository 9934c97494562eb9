/*
 * Binds picker rows for a list of source files and recycles row views through a holder kept in
 * each view's tag. Each bind writes the name and a date-and-size line. It then shows either a
 * thumbnail loaded in the background for image and video extensions, or a coloured extension
 * badge. It also applies the selection look, read from the activity's selected paths. Thumbnail
 * loads run on the activity's lifecycle scope with the IO dispatcher, and the result returns to
 * the main thread. Clicks on the row and on the preview button go to FileRowClickListener.
 */
package app.async

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.source.SourceAggregator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.Locale

class FileListAdapter2(private val activity: FilePickerActivity, val files: ArrayList<SourceAggregator.SourceView>) : BaseAdapter() {

    override fun getCount(): Int = files.size

    override fun getItem(position: Int): Any = files[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        val holder: FilePickerActivity.FileRowHolder
        val file = files[position]
        val itemView: View
        // A new row is inflated and its views are looked up once into a holder stored in the tag;
        // a recycled row reuses that holder, so every convertView is expected to carry one.
        if (view == null) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_pick_file_row, viewGroup, false)
            val selectRow = itemView.findViewById<View>(R.id.selectRow)
            val ivCheck = itemView.findViewById<ImageView>(R.id.ivCheck)
            val tvTypeBadge = itemView.findViewById<TextView>(R.id.tvTypeBadge)
            val ivThumb = itemView.findViewById<ImageView>(R.id.ivThumb)
            val tvName = itemView.findViewById<TextView>(R.id.tvName)
            val tvMeta = itemView.findViewById<TextView>(R.id.tvMeta)
            val btnPreview = itemView.findViewById<ImageButton>(R.id.btnPreview)
            holder = FilePickerActivity.FileRowHolder(selectRow, ivCheck, tvTypeBadge, ivThumb, tvName, tvMeta, btnPreview)
            itemView.tag = holder
        } else {
            holder = view.tag as FilePickerActivity.FileRowHolder
            itemView = view
        }

        holder.tvName.setText(file.name)
        holder.tvMeta.setText(
            StringBuilder().apply {
                // With no positive timestamp, both the date and its separator are left out, and
                // the line is just the size.
                append(if (file.lastModified <= 0) "" else activity.dateFormat.format(Date(file.lastModified)))
                if (file.lastModified > 0) {
                    append(" \u00b7 ")
                }
                val size = file.size
                // Units step by 1024: 500 gives "500B", 1536 gives "1.5KB", 5,242,880 gives
                // "5.0MB", and gigabytes keep two decimals; the decimal mark follows the default
                // locale.
                val sizeText = if (size < 1024L) {
                    "${size}B"
                } else {
                    val kb = size / 1024.0
                    if (kb < 1024.0) {
                        String.format(Locale.getDefault(), "%.1fKB", kb)
                    } else {
                        val mb = kb / 1024
                        if (mb < 1024.0) {
                            String.format(Locale.getDefault(), "%.1fMB", mb)
                        } else {
                            String.format(Locale.getDefault(), "%.2fGB", mb / 1024)
                        }
                    }
                }
                append(sizeText)
            }.toString()
        )

        // 类型徽章 / 缩略图
        val ext = file.name.substringAfterLast('.', "").lowercase()
        // Image and video extensions get a thumbnail; every other name, including one with no dot
        // and so an empty extension, gets a text badge.
        if (ext in arrayOf("jpg", "jpeg", "png", "gif", "webp", "bmp") || ext in arrayOf("mp4", "mkv", "avi", "mov", "3gp")) {
            holder.tvTypeBadge.visibility = View.GONE
            holder.ivThumb.visibility = View.VISIBLE
            val isVideo = ext in arrayOf("mp4", "mkv", "avi", "mov", "3gp")
            val thumbView = holder.ivThumb
            // A recycled row drops the thumbnail of the file it showed before, and the tag names
            // the file that a finished load may still be set for.
            thumbView.setImageBitmap(null)
            thumbView.tag = file.path
            // Each bind starts a new load, even for a recycled row whose earlier load is still
            // running; the tag check on the main thread decides which result is shown.
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = try {
                    // The path is parsed as a URI string, and any exception from opening, decoding
                    // or frame extraction becomes a null bitmap, which leaves the thumbnail empty.
                    val uri = Uri.parse(file.path)
                    if (isVideo) {
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(activity, uri)
                            // The retriever is released in finally, even when setting the source
                            // or extracting the frame throws.
                            retriever.frameAtTime
                        } finally {
                            retriever.release()
                        }
                    } else {
                        activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                    }
                } catch (e: Throwable) {
                    null
                }
                withContext(Dispatchers.Main) {
                    // The bitmap is set only if the view's tag still equals this file's path, so a
                    // slow load for a row that has since been rebound to another file is dropped.
                    if (thumbView.tag == file.path) thumbView.setImageBitmap(bitmap)
                }
            }
        } else {
            holder.ivThumb.visibility = View.GONE
            holder.tvTypeBadge.visibility = View.VISIBLE
            // The badge shows at most three letters, so "docx" becomes "DOC", and an empty
            // extension shows "?".
            val badge = if (ext.isNotEmpty()) ext.take(3).uppercase() else "?"
            holder.tvTypeBadge.setText(badge)

            // Each extension maps to a start and end colour for a diagonal gradient; unknown
            // extensions, including an empty one, get the grey pair.
            val colors = when (ext) {
                "pdf" -> Pair(0xFFF44336.toInt(), 0xFFE57373.toInt())
                "doc", "docx" -> Pair(0xFF2196F3.toInt(), 0xFF64B5F6.toInt())
                "xls", "xlsx" -> Pair(0xFF4CAF50.toInt(), 0xFFA5D6A7.toInt())
                "mp3", "wav", "flac" -> Pair(0xFFFF9800.toInt(), 0xFFFFB74D.toInt())
                "mp4", "mkv", "avi", "mov" -> Pair(0xFF2196F3.toInt(), 0xFF64B5F6.toInt())
                "zip", "rar", "7z" -> Pair(0xFF795548.toInt(), 0xFFA1887F.toInt())
                "apk" -> Pair(0xFF9C27B0.toInt(), 0xFFCE93D8.toInt())
                "txt" -> Pair(0xFF607D8B.toInt(), 0xFF90A4AE.toInt())
                "ppt", "pptx" -> Pair(0xFFFF5722.toInt(), 0xFFFF8A65.toInt())
                "jpg", "jpeg", "png", "gif", "webp", "bmp" -> Pair(0xFF4CAF50.toInt(), 0xFF81C784.toInt())
                else -> Pair(0xFF9E9E9E.toInt(), 0xFFBDBDBD.toInt())
            }
            val drawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(colors.first, colors.second))
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadius = activity.dpToPx(8).toFloat()
            holder.tvTypeBadge.background = drawable
        }

        // 选中/高亮
        if (activity.selectedPaths.contains(file.path)) {
            holder.selectIndicator.background = activity.resources.getDrawable(R.drawable.pick_check_sel, activity.theme)
            holder.ivCheck.visibility = View.VISIBLE
            itemView.setBackgroundColor(Color.parseColor("#0D4E8FF0"))
        } else {
            holder.selectIndicator.background = activity.resources.getDrawable(R.drawable.pick_check_off, activity.theme)
            holder.ivCheck.visibility = View.GONE
            itemView.setBackgroundColor(0)
        }

        // New listeners are made on each bind so that each one captures the current file; the row
        // listener toggles selection and the button listener opens a preview.
        itemView.setOnClickListener(FileRowClickListener(activity, file, holder))
        holder.btnPreview.setOnClickListener(FileRowClickListener(activity, file))

        return itemView
    }

}
