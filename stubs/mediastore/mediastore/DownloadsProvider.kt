package mediastore

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import java.io.File

/**
 * Stand-in for the platform's MediaStore Downloads provider, which Robolectric lacks (tests only).
 * Rows live in memory; each row's bytes live in a file under filesDir/downloads/RELATIVE_PATH.
 * Handles insert, "<column> LIKE ?" queries, openFile, update and delete by row uri.
 * Register it in a test with Robolectric.setupContentProvider(DownloadsProvider::class.java, "media").
 */
class DownloadsProvider : ContentProvider() {
    private val rows = mutableListOf<ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    private fun fileOf(row: ContentValues) = File(
        File(context!!.filesDir, "downloads"),
        row.getAsString(MediaColumns.RELATIVE_PATH) + "/" + row.getAsString(MediaColumns.DISPLAY_NAME)
    )

    private fun rowOf(uri: Uri) = runCatching { ContentUris.parseId(uri) }.getOrNull()
        ?.let { id -> rows.find { it.getAsLong(MediaColumns._ID) == id } }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values).apply {
            put(MediaColumns._ID, nextId++)
            put(MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        }
        fileOf(row).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(0)) }
        rows.add(row)
        return ContentUris.withAppendedId(uri, row.getAsLong(MediaColumns._ID))
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        val columns = projection ?: arrayOf(MediaColumns._ID, MediaColumns.DISPLAY_NAME, MediaColumns.SIZE)
        val like = selection?.let { Regex("""(\w+) LIKE \?""").matchEntire(it.trim()) }
        val pattern = selectionArgs?.firstOrNull()?.let { arg ->
            Regex(arg.split('%').joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE)
        }
        val cursor = MatrixCursor(columns)
        // Only a "<column> LIKE ?" selection with its first argument filters rows, and only % is
        // treated as a wildcard; any other selection matches every row, unlike the real provider,
        // which applies the full SQL WHERE clause.
        val matching = rowOf(uri)?.let { listOf(it) } ?: rows.filter { row ->
            like == null || pattern == null || pattern.matches(row.getAsString(like.groupValues[1]) ?: "")
        }
        // sortOrder is ignored and rows always come newest _ID first, unlike the platform
        // provider, which honours sortOrder.
        for (row in matching.sortedByDescending { it.getAsLong(MediaColumns._ID) }) {
            cursor.addRow(columns.map { c -> if (c == MediaColumns.SIZE) fileOf(row).length() else row.get(c) })
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = rowOf(uri) ?: throw java.io.FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(fileOf(row), ParcelFileDescriptor.parseMode(mode))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val row = rowOf(uri) ?: return 0
        values?.let { row.putAll(it) }
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val row = rowOf(uri) ?: return 0
        fileOf(row).delete()
        rows.remove(row)
        return 1
    }

    override fun getType(uri: Uri): String? = rowOf(uri)?.getAsString(MediaColumns.MIME_TYPE)
}
