package com.renmevia.nearshare.source

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.File

/**
 * The core groups of the picker, read from MediaStore's files table. A group is a set of folders
 * (relative paths such as DCIM/Camera/) or a set of MIME types. GroupListAdapter picks each card's
 * icon by a keyword of the display name.
 */
object CoreSource {
    private lateinit var appContext: Context
    private val FILES: Uri = MediaStore.Files.getContentUri("external")

    /** Group key to display name, in grid order. */
    val GROUPS = listOf(
        "camera" to "相机", "screenshot" to "截图", "download" to "下载", "bluetooth" to "蓝牙", "wechat" to "微信",
        "qq" to "QQ", "email" to "邮件", "document" to "文档", "archive" to "压缩包",
    )
    private val FOLDERS = mapOf(
        "camera" to listOf("DCIM/Camera/"),
        "screenshot" to listOf("Pictures/Screenshots/", "DCIM/Screenshots/"),
        "download" to listOf("Download/"),
        "bluetooth" to listOf("Download/Bluetooth/", "Bluetooth/"),
        "wechat" to listOf("Download/WeiXin/", "Pictures/WeiXin/", "Android/media/com.tencent.mm/"),
        "qq" to listOf("Download/QQ/", "Pictures/QQ/", "Android/media/com.tencent.mobileqq/"),
        "email" to listOf("Download/Mail/", "Documents/Mail/"),
    )
    private val TYPES = mapOf(
        "document" to listOf(
            "application/pdf", "application/msword", "text/plain", "application/vnd.ms-excel", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        ),
        "archive" to listOf("application/zip", "application/x-rar-compressed", "application/x-7z-compressed"),
    )

    fun setAppContext(context: Context) {
        appContext = context
    }

    fun countGroup(key: String): Int = query(key, "_id") { it.getLong(0) }.size

    /** The group's item URIs, newest first. */
    fun scanGroupMediaStore(key: String): List<Uri> = query(key, "_id") { ContentUris.withAppendedId(FILES, it.getLong(0)) }

    fun scanAll(): Map<String, List<File>> =
        GROUPS.associate { (key, name) -> name to query(key, "_data") { c -> c.getString(0)?.let(::File) }.filterNotNull() }

    /** Rows of one group; a refused or failed query (no media permission) gives none. */
    private fun <T> query(key: String, column: String, read: (Cursor) -> T): List<T> {
        val folders = FOLDERS[key]
        val values = folders?.map { if (Build.VERSION.SDK_INT >= 29) "$it%" else "%/$it%" } ?: TYPES[key] ?: return emptyList()
        val where = if (folders != null) {
            val pathColumn = if (Build.VERSION.SDK_INT >= 29) "relative_path" else "_data"
            values.joinToString(" OR ") { "$pathColumn LIKE ?" }
        } else {
            "mime_type IN (${values.joinToString(",") { "?" }})"
        }
        return try {
            appContext.contentResolver.query(FILES, arrayOf(column), "($where) AND mime_type IS NOT NULL", values.toTypedArray(), "date_modified DESC")
                ?.use { c -> buildList { while (c.moveToNext()) add(read(c)) } } ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }
}
