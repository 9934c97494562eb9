/*
 * Shows the files this app received and lets the user share, delete or clear them. loadFiles reads
 * them on the IO thread: on Android Q and later it first queries MediaStore Downloads under the
 * app's folder, then scans that folder on disk, skipping names already found and any name ending
 * in ".hc". It then sorts the merged list newest first and publishes it on the main thread to
 * files and the adapter. selectedFiles holds ids of checked rows and drives the bottom buttons
 * through updateButtons, and every delete or clear ends with a fresh loadFiles.
 */
package com.renmevia.nearshare

import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.lifecycleScope
import app.async.FileListAdapter
import app.async.ReceivedFile
import app.async.ReceivedFilesClickListener
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class ReceivedFilesActivity : AppCompatActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var listView: ListView
    lateinit var emptyView: LinearLayout
    lateinit var tvEmptyTitle: TextView
    lateinit var tvEmptySubtitle: TextView
    private lateinit var tvSubtitle: TextView
    private lateinit var btnSelectAll: Button
    lateinit var btnClearAll: Button
    private lateinit var btnLeft: Button
    private lateinit var btnRight: Button

    lateinit var adapter: FileListAdapter
    /**
     * The current list, newest first; replaced as a whole on the main thread by loadFiles, never
     * edited in place.
     */
    @JvmField var files: List<ReceivedFile> = ArrayList()
    /**
     * Ids of checked rows from files; positive ids are MediaStore rows and negative ids are files
     * found only on disk.
     */
    @JvmField val selectedFiles = LinkedHashSet<Long>()
    /**
     * Minute precision in the device's default locale, so the same instant reads differently on
     * other locales.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    val folderName = "氢传"
    /**
     * The folder as a path relative to the storage root, used as the RELATIVE_PATH prefix in the
     * MediaStore query.
     */
    private val downloadFolder = "${Environment.DIRECTORY_DOWNLOADS}/氢传"

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes at a reduced
     * sample size. Returns null when the bounds are not positive or any Throwable, including an
     * out-of-memory error, is raised.
     */
    fun decodeSampledBitmapFromFile(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        return try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            if (options.outWidth <= 0 || options.outHeight <= 0) return null

            // Largest power-of-two sample size that keeps both sides at or above the requested size
            var sampleSize = 1
            // Example: a 4000x3000 image with a 500x500 request doubles to 2 and then 4, and stops
            // because 3000/4/2 = 375 is under 500, so the bitmap decodes at 1000x750.
            while (options.outWidth / sampleSize / 2 >= reqWidth && options.outHeight / sampleSize / 2 >= reqHeight) {
                sampleSize *= 2
            }

            val decodeOptions = BitmapFactory.Options()
            decodeOptions.inSampleSize = sampleSize
            // RGB_565 uses two bytes per pixel instead of four and keeps no alpha, which halves
            // thumbnail memory.
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565
            BitmapFactory.decodeFile(path, decodeOptions)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Works the same as the file version, but opens the stream twice because the bounds pass
     * consumes the first one. If no stream opens, nothing fills the bounds and the size check
     * returns null.
     */
    fun decodeSampledBitmapFromUri(uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
        return try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) return null

            // Largest power-of-two sample size that keeps both sides at or above the requested size
            var sampleSize = 1
            while (options.outWidth / sampleSize / 2 >= reqWidth && options.outHeight / sampleSize / 2 >= reqHeight) {
                sampleSize *= 2
            }

            val decodeOptions = BitmapFactory.Options()
            decodeOptions.inSampleSize = sampleSize
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565
            contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, decodeOptions)
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The result is truncated, not rounded: 6 dp at density 2.625 gives 15.75 and becomes 15 px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_received_files)

        toolbar = findViewById(R.id.toolbar)
        listView = findViewById(R.id.listView)
        emptyView = findViewById(R.id.emptyView)
        tvEmptyTitle = findViewById(R.id.tvEmptyTitle)
        tvEmptySubtitle = findViewById(R.id.tvEmptySubtitle)
        tvSubtitle = findViewById(R.id.tvSubtitle)
        btnSelectAll = findViewById(R.id.btnSelectAll)
        btnClearAll = findViewById(R.id.btnClearAll)
        findViewById<LinearLayout>(R.id.bottomBar)
        btnLeft = findViewById(R.id.btnLeft)
        btnRight = findViewById(R.id.btnRight)

        toolbar.setNavigationOnClickListener {
            finish()
        }

        // The title is set in code, so the toolbar shows this string whatever the layout sets.
        toolbar.title = getString(R.string.received_files_title)

        btnSelectAll.setOnClickListener { toggleSelectAll() }
        btnClearAll.setOnClickListener { clearAllFiles() }
        btnLeft.setOnClickListener(ReceivedFilesClickListener(this, 3))
        btnRight.setOnClickListener { deleteSelectedFiles() }

        // The adapter is created before the first load, so it starts from the empty list and is
        // only notified once the background load finishes.
        adapter = FileListAdapter(this)
        listView.adapter = adapter
        loadFiles()
    }

    private fun loadFiles() {
        // The scan runs on the IO thread; files and the views are touched only inside the Main
        // block, so the list the adapter reads changes only on the UI thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val loadedFiles = loadReceivedFilesAsync()
            withContext(Dispatchers.Main) {
                files = loadedFiles
                adapter.notifyDataSetChanged()
                updateEmptyState()
                updateSubtitle()
                // The selection is cleared after every reload because the ids of directory entries
                // follow their place in the list. This happens before updateButtons so the buttons show
                // the state with nothing selected.
                selectedFiles.clear()
                updateButtons()
            }
        }
    }

    /**
     * Blocking despite its name, so it must be called off the main thread. existingPaths collects
     * display names rather than paths: a disk file is skipped when any MediaStore row has the same
     * name.
     */
    private fun loadReceivedFilesAsync(): List<ReceivedFile> {
        val fileList = ArrayList<ReceivedFile>()
        val existingPaths = mutableSetOf<String>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Below Q the MediaStore step is skipped, and the disk scan alone fills the list.
            loadFromMediaStore(fileList, existingPaths)
        }

        loadFromDownloadDir(fileList, existingPaths)

        // MediaStore times are already in milliseconds here, so both sources sort on one scale.
        return fileList.sortedByDescending { it.lastModified }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun loadFromMediaStore(fileList: MutableList<ReceivedFile>, existingPaths: MutableSet<String>) {
        try {
            val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Downloads._ID,
                MediaStore.Downloads.DISPLAY_NAME,
                MediaStore.Downloads.SIZE,
                MediaStore.Downloads.DATE_ADDED
            )

            // 只查询本应用的下载目录
            val selection = "${MediaStore.Downloads.RELATIVE_PATH} LIKE ?"
            // LIKE with a trailing % is a prefix match, so rows in deeper folders below this path,
            // or in sibling folders whose names start with it, are returned as well.
            val selectionArgs = arrayOf("$downloadFolder%")

            val sortOrder = "${MediaStore.Downloads.DATE_ADDED} DESC"

            contentResolver.query(collection, projection, selection, selectionArgs, sortOrder)?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.SIZE)
                val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DATE_ADDED)

                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idColumn)
                    val name = cursor.getString(nameColumn)
                    val size = cursor.getLong(sizeColumn)
                    val dateAdded = cursor.getLong(dateColumn)

                    // The ".hc" check is case-insensitive, so "DATA.HC" is skipped too.
                    if (name.lowercase().endsWith(".hc")) continue

                    val extension = name.substringAfterLast('.', "").lowercase()
                    val category = FileTypeHelper.getFileCategory(extension)

                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        id
                    )

                    val file = ReceivedFile(
                        id = id,
                        name = name,
                        uri = contentUri,
                        lastModified = dateAdded * 1000,
                        size = size,
                        category = category
                    )

                    fileList.add(file)
                    // Records the name so the disk scan does not list a second entry for the same
                    // file.
                    existingPaths.add(name)
                }
            }
        } catch (e: Exception) {
            // A failed query leaves only the rows read so far in the list; the disk scan still
            // runs after it.
            e.printStackTrace()
        }
    }

    private fun loadFromDownloadDir(fileList: MutableList<ReceivedFile>, existingPaths: Set<String>) {
        try {
            // Builds the folder from the public Downloads directory plus folderName, the same
            // folder the MediaStore query selects by relative path.
            val downloadDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName)

            if (downloadDir.exists() && downloadDir.isDirectory) {
                // 列出所有文件，不使用 FileFilter
                downloadDir.listFiles()?.forEach { file ->
                    if (file.isFile && !file.name.lowercase().endsWith(".hc") && !existingPaths.contains(file.name)) {
                        val extension = file.name.substringAfterLast('.', "").lowercase()
                        val category = FileTypeHelper.getFileCategory(extension)

                        val receivedFile = ReceivedFile(
                            // Not in MediaStore: a negative id keeps it apart from the row ids.
                            id = -(fileList.size + 1L),
                            name = file.name,
                            uri = null,
                            filePath = file.absolutePath,
                            lastModified = file.lastModified(),
                            size = file.length(),
                            category = category
                        )

                        fileList.add(receivedFile)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With no files, the list and the clear-all button are hidden and the empty message is shown;
     * otherwise the opposite.
     */
    fun updateEmptyState() {
        if (files.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            tvEmptyTitle.setText(R.string.received_files_empty)
            tvEmptySubtitle.setText(R.string.received_files_empty_hint)
            listView.visibility = View.GONE
            btnClearAll.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            listView.visibility = View.VISIBLE
            btnClearAll.visibility = View.VISIBLE
        }
    }

    fun updateSubtitle() {
        tvSubtitle.text = getString(R.string.received_files_count, files.size)
    }

    fun updateButtons() {
        val count = selectedFiles.size
        // Compares only counts, so it is true exactly when every id of the current list is
        // selected, as long as the selection holds no ids from an earlier list.
        val isAllSelected = files.isNotEmpty() && selectedFiles.size == files.size

        btnSelectAll.setText(if (isAllSelected) R.string.deselect_all else R.string.select_all)

        // With nothing selected, the left button becomes an open-folder action; with one or more
        // selected, it shows the share label with the count.
        if (count == 0) {
            btnLeft.setText(R.string.open_folder)

            // mutate() gives this drawable its own state, so the tint does not change other users
            // of the same resource.
            val icon = ContextCompat.getDrawable(this, R.drawable.ic_folder)?.mutate()?.also {
                DrawableCompat.setTint(it, ContextCompat.getColor(this, R.color.primary_dark))
            }
            btnLeft.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            btnLeft.compoundDrawablePadding = dpToPx(6)
            btnLeft.isEnabled = true
            btnLeft.alpha = 1.0f
            btnLeft.background = ContextCompat.getDrawable(this, R.drawable.bg_button_secondary)

        } else {
            btnLeft.text = getString(R.string.share_selected_count, count)
            val icon = ContextCompat.getDrawable(this, R.drawable.ic_share)?.mutate()?.also {
                DrawableCompat.setTint(it, ContextCompat.getColor(this, R.color.primary_dark))
            }
            btnLeft.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            btnLeft.compoundDrawablePadding = dpToPx(6)
            btnLeft.isEnabled = true
            btnLeft.alpha = 1.0f
            btnLeft.background = ContextCompat.getDrawable(this, R.drawable.bg_button_secondary)
        }
        btnLeft.setTextColor(ContextCompat.getColor(this, R.color.primary_green))

        btnRight.setText(R.string.delete)
        // 移除左侧图标
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        // The tint is cleared first so the danger background shows its own colours.
        btnRight.backgroundTintList = null
        btnRight.background = ContextCompat.getDrawable(this, R.drawable.bg_button_danger)
        btnRight.setTextColor(ContextCompat.getColor(this, R.color.danger_color))
    }

    private fun toggleSelectAll() {
        // Pressing it when everything is selected clears the selection; otherwise it adds all ids,
        // and the set ignores those already present.
        if (selectedFiles.size == files.size && files.isNotEmpty()) {
            selectedFiles.clear()
        } else {
            selectedFiles.addAll(files.map { it.id })
        }
        adapter.notifyDataSetChanged()
        updateButtons()
    }

    /**
     * A path takes priority over the content uri: a missing file or a path FileProvider refuses
     * gives null. The return inside let leaves the whole function, so file.uri is used only when
     * filePath is null.
     */
    fun getFileUri(file: ReceivedFile): Uri? {
        file.filePath?.let { path ->
            val targetFile = File(path)
            if (!targetFile.exists()) return null

            // The authority is the package name plus ".fileprovider" and must match the provider
            // declared for the app.
            val fileProviderUri = "${packageName}.fileprovider"
            return try {
                FileProvider.getUriForFile(this, fileProviderUri, targetFile)
            } catch (e: Throwable) {
                null
            }
        }
        return file.uri
    }

    private fun deleteSelectedFiles() {
        // The button stays enabled, so pressing it with nothing selected simply returns without a
        // dialog.
        if (selectedFiles.isEmpty()) return

        val count = selectedFiles.size
        AlertDialog.Builder(this)
            .setTitle(R.string.delete)
            .setMessage(getString(R.string.confirm_delete_files_message, count))
            .setPositiveButton(R.string.confirm) { _, _ ->
                lifecycleScope.launch(Dispatchers.Main) {
                    // Files are deleted on the IO thread, from a copy of the selection taken here.
                    // The list is reloaded after a partial failure too, so deleted files leave it.
                    val selected = selectedFiles.toSet()
                    // The coroutine suspends here while the deletes run on the IO thread, then
                    // resumes on the main thread for the toast and reload.
                    val success = withContext(Dispatchers.IO) {
                        deleteSelectedFilesAsync(selected)
                    }
                    if (success) {
                        Toast.makeText(this@ReceivedFilesActivity, R.string.files_deleted_success, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@ReceivedFilesActivity, R.string.files_delete_partially_failed, Toast.LENGTH_SHORT).show()
                    }
                    loadFiles()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Deletes each listed file whose id is in the given set and returns true only if none failed;
     * an empty match returns true.
     */
    private fun deleteSelectedFilesAsync(selected: Set<Long>): Boolean {
        var failCount = 0

        files.filter { it.id in selected }.forEach { file ->
            if (!deleteFile(file)) {
                failCount++
            }
        }

        return failCount == 0
    }

    /**
     * Asks for confirmation, deletes every listed file on the IO thread, then reports and reloads,
     * just like deleting a selection.
     */
    private fun clearAllFiles() {
        AlertDialog.Builder(this)
            .setTitle(R.string.clear_all)
            .setMessage(getString(R.string.confirm_clear_all_message))
            .setPositiveButton(R.string.confirm) { _, _ ->
                lifecycleScope.launch(Dispatchers.Main) {
                    val success = withContext(Dispatchers.IO) {
                        clearAllFilesAsync()
                    }
                    if (success) {
                        Toast.makeText(this@ReceivedFilesActivity, R.string.all_files_cleared, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@ReceivedFilesActivity, R.string.files_delete_partially_failed, Toast.LENGTH_SHORT).show()
                    }
                    loadFiles()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Deletes every entry in files. It returns true for an empty list and false if any single
     * delete failed.
     */
    private fun clearAllFilesAsync(): Boolean {
        var failCount = 0

        files.forEach { file ->
            if (!deleteFile(file)) {
                failCount++
            }
        }

        return failCount == 0
    }

    /**
     * Tries the content uri first; if that deletes no rows or throws, it falls back to deleting
     * the file at filePath, when one is set. Returns true if either way removed the file.
     */
    private fun deleteFile(file: ReceivedFile): Boolean {
        var deleted = false

        file.uri?.let { uri ->
            try {
                val rows = contentResolver.delete(uri, null, null)
                // A zero row count means the row was not removed, so control goes on to the path
                // fallback.
                if (rows > 0) {
                    deleted = true
                }
            } catch (e: Exception) {
                // 删除失败
            }
        }

        if (!deleted) {
            file.filePath?.let { path ->
                try {
                    val targetFile = File(path)
                    // exists() is checked first, so a path that is already gone counts as a
                    // failure, not a success.
                    if (targetFile.exists() && targetFile.delete()) {
                        deleted = true
                    }
                } catch (e: Exception) {
                    // 删除失败
                }
            }
        }

        return deleted
    }

    fun openDownloadsFolder() {
        try {
            // 方法1: 尝试打开下载管理器
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // Before Q, MediaStore.Downloads does not exist, so the same collection is
                // addressed by a literal content uri.
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI
                } else {
                    Uri.parse("content://media/external/downloads")
                }
                setDataAndType(uri, "vnd.android.cursor.dir/downloads")
            }

            // resolveActivity returns null when no installed app handles the intent, so the next
            // method is tried.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
                return
            }

            // 方法2: 尝试打开文件管理器选择文件
            val fallbackIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "*/*"
                addCategory(Intent.CATEGORY_OPENABLE)
            }

            if (fallbackIntent.resolveActivity(packageManager) != null) {
                startActivity(Intent.createChooser(fallbackIntent, getString(R.string.open_folder)))
                return
            }

            // 方法3: 提示用户没有文件管理器
            Toast.makeText(this, R.string.no_file_assistant, Toast.LENGTH_SHORT).show()
        } catch (e: Throwable) {
            // Any failure while starting an activity shows the same message as when no handler is
            // found.
            Toast.makeText(this, R.string.no_file_assistant, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reloads each time the screen returns to the foreground, so files added or removed elsewhere
     * show up and the selection starts empty.
     */
    override fun onResume() {
        super.onResume()
        loadFiles()
    }

    companion object {
        /**
         * Matches only the text after the last dot, ignoring case: "photo.JPG" gives image/jpeg,
         * while "a.tar.gz" and names with no dot give application/octet-stream.
         */
        fun getMimeType(fileName: String): String {
            return when (fileName.substringAfterLast('.', "").lowercase()) {
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "gif" -> "image/gif"
                "bmp" -> "image/bmp"
                "webp" -> "image/webp"
                "mp4" -> "video/mp4"
                "avi" -> "video/x-msvideo"
                "mkv" -> "video/x-matroska"
                "mov" -> "video/quicktime"
                "mp3" -> "audio/mpeg"
                "wav" -> "audio/wav"
                "flac" -> "audio/flac"
                "pdf" -> "application/pdf"
                "doc" -> "application/msword"
                "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                "xls" -> "application/vnd.ms-excel"
                "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                "ppt" -> "application/vnd.ms-powerpoint"
                "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                "txt" -> "text/plain"
                "zip" -> "application/zip"
                "rar" -> "application/x-rar-compressed"
                "7z" -> "application/x-7z-compressed"
                "apk" -> "application/vnd.android.package-archive"
                else -> "application/octet-stream"
            }
        }
    }
}
