/*
 * Gathers shareable files from the core groups in CoreSource and from user-picked document trees
 * in CustomSourceManager, and turns each one into a SourceView grouped by display name. Custom
 * groups are shown as "自定义：<name>", and scanGroupByName strips that prefix to find the source
 * again. Core files arrive as File objects or MediaStore URIs, custom ones as DocumentFile, and
 * each kind has its own conversion. The MIME type comes from the provider or from the file
 * extension. Errors are caught, so callers get empty or partial lists rather than exceptions.
 */
package com.renmevia.nearshare.source

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile
import java.io.File

class SourceAggregator(private val context: Context) {
    init {
        // This runs in init, before any method here calls CoreSource.scanAll, countGroup or
        // scanGroupMediaStore, so CoreSource has a context by then.
        CoreSource.setAppContext(context.applicationContext)
    }

    /**
     * Kotlin runs init blocks and property initializers in source order, so this is created after
     * CoreSource already has its context.
     */
    private val customManager = CustomSourceManager(context)

    fun getCoreGroups() = CoreSource.GROUPS
    fun getCustomSources() = customManager.getSources()

    /**
     * Returns null and adds nothing if the persistent permission on the tree cannot be kept;
     * otherwise it returns whatever addSource gives back.
     */
    fun addCustomSource(name: String, treeUri: Uri): CustomSourceManager.CustomSource? {
        if (!customManager.persistUriPermission(treeUri)) return null
        return customManager.addSource(name, treeUri)
    }

    fun removeCustomSource(id: String) {
        customManager.removeSource(id)
    }

    fun renameCustomSource(id: String, newName: String) = customManager.renameSource(id, newName)

    /**
     * Core groups go in first, then custom groups. Everything sits in one try, so a throw from
     * CoreSource.scanAll or listAllFiles returns the groups already put in the map.
     */
    fun scanAll(): Map<String, List<SourceView>> {
        val result = mutableMapOf<String, List<SourceView>>()
        try {
            for ((grpName, files) in CoreSource.scanAll()) {
                result[grpName] = files.map { toSourceView(it, grpName) }
            }
            for ((srcName, files) in customManager.listAllFiles()) {
                // A core group with this same display name would be overwritten here. A source
                // whose files cannot be read is left out, and the others still follow.
                val disp = "自定义：${srcName}"
                result[disp] = runCatching { files.map { toSourceView(it, srcName, customManager) } }.getOrNull() ?: continue
            }
        } catch (_: Throwable) {}
        return result
    }

    /** 返回每个分组的元信息 */
    fun listGroupMetas(): List<GroupMeta> {
        // For core groups, exists is count > 0. Custom groups always report exists = true, even
        // when listing fails and count falls back to 0.
        val result = mutableListOf<GroupMeta>()
        for ((key, display) in CoreSource.GROUPS) {
            val c = CoreSource.countGroup(key)
            result += GroupMeta(display, isCustom = false, customId = null, count = c, exists = c > 0)
        }
        for (s in customManager.getSources()) {
            val c = try { customManager.listFiles(s).size } catch (_: Throwable) { 0 }
            result += GroupMeta("自定义：${s.name}", isCustom = true, customId = s.id, count = c, exists = true)
        }
        return result
    }

    /** 按分组显示名扫描。 */
    fun scanGroupByName(displayName: String): List<SourceView> {
        // 1) 核心分组
        val coreKey = CoreSource.GROUPS.firstOrNull { it.second == displayName }?.first
        // A matching core name returns here even if the query throws, so a core display name never
        // reaches the custom branch below.
        if (coreKey != null) {
            return try {
                // 直接走 MediaStore 查询
                val metas = com.renmevia.nearshare.source.CoreSource.scanGroupMediaStore(coreKey)
                // The id joins the URI hash with the list index. date_modified comes in seconds
                // and is scaled to milliseconds, so 5 becomes 5000.
                metas.mapIndexed { idx, uri ->
                    val m = queryMediaMeta(uri)
                    SourceView(
                        id = "coremedia_${uri.hashCode()}_${idx}",
                        name = m.first,
                        size = m.second,
                        lastModified = m.third * 1000,
                        mime = guessMime(m.first),
                        path = uri.toString(),
                        isCustom = false,
                        customId = null,
                        groupName = displayName
                    )
                }
            } catch (_: Throwable) {
                emptyList()
            }
        }
        // 2) 自定义分组（显示名形如：自定义：<name>）
        if (displayName.startsWith("自定义：")) {
            // For example, "自定义：Photos" looks up "Photos". If two sources share a name, the first
            // one wins.
            val srcName = displayName.removePrefix("自定义：")
            val src = customManager.getSources().firstOrNull { it.name == srcName }
                ?: return emptyList()
            return try {
                customManager.listFiles(src).map { toSourceView(it, srcName, customManager) }
            } catch (_: Throwable) { emptyList() }
        }
        return emptyList()
    }

    /**
     * Returns (name, size, mtime in seconds) read by column index, so the indices must match the
     * projection order. A null cursor, an empty cursor or any exception gives ("file", 0, 0).
     */
    private fun queryMediaMeta(uri: Uri): Triple<String, Long, Long> {
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, "_size", "date_modified"), null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    // A null display name falls back to the URI's last path segment, and then to
                    // "file".
                    val name = c.getString(0) ?: (uri.lastPathSegment ?: "file")
                    val size = c.getLong(1)
                    val mtimeSec = c.getLong(2)
                    Triple(name, size, mtimeSec)
                } else Triple("file", 0L, 0L)
            } ?: Triple("file", 0L, 0L)
        } catch (_: Throwable) { Triple("file", 0L, 0L) }
    }

    /**
     * The id is the path hash in base 36, so the same absolute path always gives the same id.
     * Anything that is not a file gets size and time 0.
     */
    private fun toSourceView(file: File, groupName: String): SourceView {
        return SourceView(
            id = "core_${file.absolutePath.hashCode().toString(36)}",
            name = file.name,
            size = if (file.isFile) file.length() else 0L,
            lastModified = if (file.isFile) file.lastModified() else 0L,
            mime = guessMime(file.name),
            path = file.absolutePath,
            isCustom = false,
            groupName = groupName
        )
    }

    /**
     * customId comes from a name lookup, so it is null when no source has this name. A directory's
     * provider type is replaced with an extension guess.
     */
    private fun toSourceView(file: DocumentFile, sourceName: String, customManager: CustomSourceManager): SourceView {
        val uri = file.uri
        val displayName = file.name ?: "unknown"
        val src = customManager.getSources().firstOrNull { it.name == sourceName }
        val size = if (file.isFile) file.length() else 0L
        val modTime = if (file.isFile) file.lastModified() else 0L
        val mime = file.type?.takeIf { it != "vnd.android.document/directory" } ?: guessMime(displayName)
        val groupName = "自定义：${sourceName}"
        return SourceView(
            id = "custom_${uri.hashCode().toString(36)}",
            name = displayName,
            size = size,
            lastModified = modTime,
            mime = mime,
            path = uri.toString(),
            isCustom = true,
            customId = src?.id,
            groupName = groupName
        )
    }

    /**
     * Only the text after the last dot counts, lowercased: "Photo.JPG" gives "image/jpeg",
     * "a.tar.gz" gives "gz" and falls to octet-stream, and a name with no dot gives "", which is
     * also octet-stream.
     */
    private fun guessMime(name: String): String {
        val ext = name.substringAfterLast('.', "").lowercase()
        return when (ext) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "bmp" -> "image/bmp"
            "mp4" -> "video/mp4"
            "mkv" -> "video/x-matroska"
            "avi" -> "video/x-msvideo"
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

    /**
     * One row per group for listing. customId is set only for custom groups.
     */
    data class GroupMeta(
        val displayName: String,
        val isCustom: Boolean,
        val customId: String?,
        val count: Int,
        val exists: Boolean
    )

    /**
     * path holds an absolute file path for File entries, and a URI string for MediaStore and
     * document entries.
     */
    data class SourceView(
        val id: String,
        val name: String,
        val size: Long,
        val lastModified: Long,
        val mime: String,
        val path: String,
        val isCustom: Boolean,
        val customId: String? = null,
        val groupName: String
    )
}
