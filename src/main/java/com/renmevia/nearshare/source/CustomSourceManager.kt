/*
 * Keeps a list of user-picked SAF folder trees as a JSON array in shared preferences and lists the
 * readable files in each. Every change reads the whole list through getSources, edits it in memory
 * and writes it all back through saveSources. persistUriPermission is separate from addSource and
 * neither calls the other, so the caller decides when the grant is taken. Listing flows from
 * listAllFiles to listFiles to canRead.
 */
package com.renmevia.nearshare.source

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.DocumentsContract
import android.text.TextUtils
import androidx.documentfile.provider.DocumentFile
import org.json.JSONArray
import org.json.JSONObject

/**
 * 自定义文件来源管理器。
 * 通过 SAF（Storage Access Framework）授权的外部文件夹作为来源，并持久化授权。
 */
class CustomSourceManager(private val context: Context) {

    companion object {
        private const val PREFS_NAME = "h2share_session"
        private const val KEY_SOURCES = "custom_sources"
    }

    /** 自定义来源数据类 */
    data class CustomSource(
        val id: String,
        val name: String,
        val treeUri: String,
        val addedAt: Long,
    )

    /**
     * 获取所有已配置的自定义来源。
     */
    fun getSources(): List<CustomSource> {
        /**
         * A missing key means no sources yet. Malformed JSON or any missing field sends control to
         * the catch, which returns an empty list rather than the entries parsed so far.
         */
        val json = context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_SOURCES, null) ?: return emptyList()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                CustomSource(
                    id = obj.getString("id"),
                    name = obj.getString("name"),
                    treeUri = obj.getString("treeUri"),
                    addedAt = obj.getLong("addedAt"),
                )
            }
        } catch (_: Throwable) {
            emptyList()
        }
    }

    /**
     * 添加一个新的自定义来源。
     * @param name 显示名称
     * @param treeUri SAF返回的treeUri
     */
    fun addSource(name: String, treeUri: Uri): CustomSource {
        // Ids come from generateId. Nothing checks for a repeated treeUri, so picking the same
        // folder twice gives two entries with different ids.
        val id = generateId()
        val source = CustomSource(
            id = id,
            name = name.trim().ifBlank { "未命名来源" },
            treeUri = treeUri.toString(),
            addedAt = System.currentTimeMillis()
        )
        val current = getSources().toMutableList()
        current.add(source)
        saveSources(current)
        return source
    }

    /**
     * 通过 SAF 返回的 treeUri 持久化读取授权，返回授权是否已生效。
     */
    fun persistUriPermission(treeUri: Uri): Boolean {
        return try {
            context.contentResolver.takePersistableUriPermission(
                treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            // Returns true only if the grant now appears among the persisted permissions, compared
            // by the URI's string form. Any exception from taking the grant yields false.
            context.contentResolver.persistedUriPermissions.any {
                it.uri.toString() == treeUri.toString()
            }
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * 移除一个自定义来源。
     */
    fun removeSource(id: String) {
        val current = getSources().toMutableList()
        // An unknown id returns before anything is written.
        val source = current.find { it.id == id } ?: return
        // 释放持久化URI权限
        try {
            val uri = Uri.parse(source.treeUri)
            val perms = context.contentResolver.persistedUriPermissions
            // The grant is released only when it is currently persisted. Errors are swallowed, so
            // the entry is still removed if releasing fails.
            if (perms.any { it.uri.toString() == source.treeUri }) {
                context.contentResolver.releasePersistableUriPermission(
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        } catch (_: Throwable) {}
        // removeIf drops every entry with this id, not only the first one found.
        current.removeIf { it.id == id }
        saveSources(current)
    }

    /**
     * 重命名来源。
     */
    fun renameSource(id: String, newName: String): Boolean {
        val current = getSources().toMutableList()
        val source = current.find { it.id == id } ?: return false
        val newNameTrimmed = newName.trim()
        // Blank names are rejected here, whereas addSource substitutes a default name.
        if (newNameTrimmed.isBlank()) return false
        val updated = source.copy(name = newNameTrimmed)
        // indexOf uses data-class equality, so it finds the first entry equal to the one matched
        // by id.
        current[current.indexOf(source)] = updated
        saveSources(current)
        return true
    }

    /**
     * 列出所有自定义来源中的条目，跳过没有条目的来源。
     * 返回格式：来源名称 -> 文件列表
     */
    fun listAllFiles(): Map<String, List<DocumentFile>> {
        val result = mutableMapOf<String, List<DocumentFile>>()
        for (source in getSources()) {
            // The map is keyed by display name, so a later source with the same name replaces an
            // earlier one. Sources with no readable files are then removed by filterValues.
            result[source.name] = listFiles(source)
        }
        return result.filterValues { it.isNotEmpty() }
    }

    /**
     * 列出指定自定义来源根目录下可列出且可读的条目；根目录不可读时返回空列表。
     */
    fun listFiles(source: CustomSource): List<DocumentFile> {
        return try {
            val treeUri = Uri.parse(source.treeUri)
            val treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri)
            // If the stored URI already names a document inside the tree, that document is listed;
            // otherwise the tree root is listed.
            val documentId = if (DocumentsContract.isDocumentUri(context, treeUri)) {
                DocumentsContract.getDocumentId(treeUri)
            } else {
                treeDocumentId
            }
            val documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId)
            // A null result throws here and is caught, so the method returns an empty list.
            val treeDoc = DocumentFile.fromTreeUri(context, documentUri)!!
            if (!canRead(context, documentUri)) return emptyList()
            // Only plain files directly under the listed document are kept. Subfolders are neither
            // returned nor descended into.
            treeDoc.listFiles().filter {
                it.isFile && canRead(context, it.uri)
            }
        } catch (_: Throwable) {
            emptyList()
        }
    }

    /** 有读取权限且能查询到 MIME 类型时视为可读。 */
    private fun canRead(context: Context, uri: Uri): Boolean {
        // The URI needs a granted read permission and a non-empty mime_type from the query. A null
        // cursor, no rows or an empty string all count as unreadable.
        return context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) ==
            PackageManager.PERMISSION_GRANTED &&
            !TextUtils.isEmpty(context.contentResolver.query(uri, arrayOf("mime_type"), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null })
    }

    private fun generateId(): String {
        // The id is the base-36 time in milliseconds plus six random lowercase letters. For
        // example, 1000 ms gives "rs" (27·36+28), so the id looks like "cs_rs_qwerty".
        val ts = System.currentTimeMillis().toString(36)
        val rand = (1..6).map { ('a'..'z').random() }.joinToString("")
        return "cs_${ts}_$rand"
    }

    private fun saveSources(sources: List<CustomSource>) {
        val arr = JSONArray()
        for (s in sources) {
            arr.put(JSONObject().apply {
                put("id", s.id)
                put("name", s.name)
                put("treeUri", s.treeUri)
                put("addedAt", s.addedAt)
            })
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getSources sees the new list.
        context.getSharedPreferences(PREFS_NAME, 0).edit()
            .putString(KEY_SOURCES, arr.toString())
            .apply()
    }
}
