/*
 * Moves an upload that already sits in a cache file into a subfolder of the shared Download
 * directory and reports where it landed. saveToDownloads rechecks the size limit from
 * LicenseProvider and cuts the client's name down to a bare file name. It then copies through
 * MediaStore on Android 10+ or through plain files on older versions. Both paths avoid clashes by
 * appending (1), (2) and so on. The MediaStore path checks names already indexed, and the file
 * path probes the disk.
 */
package com.renmevia.nearshare.server

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import app.async.LicenseProvider

import com.renmevia.nearshare.service.SessionManager

import java.io.File
import java.io.FileInputStream

/**
 * 接收处理器。把已经落到 cache 的上传文件搬到系统公共 Download 下的子目录，并清理临时文件。
 *
 * Android 10+ 走 MediaStore；Android 9 及以下走 File API。
 */
class ReceiveManager(private val context: Context) {

    /** 公共 Download 下的子目录名，两种保存方式共用 */
    private val receiveDirName = "\u6c22\u4f20"  // "氢传"

    companion object {
        private const val TAG = "ReceiveManager"
    }

    // ═══════════════════════════════════════════════════════
    // 自动重命名（同名冲突后缀 (1), (2), ...）
    // ═══════════════════════════════════════════════════════

    /**
     * 自动重命名防重名：文件已存在时追加 (1), (2) 序号。
     * 用于 File API 保存路径。
     */
    private fun resolveUniqueName(target: File): File {
        // An absent target is used as is; otherwise the name splits at the last dot, so "a.tar.gz"
        // is tried as "a.tar(1).gz", then "a.tar(2).gz", and a dotless name gets no extension.
        if (!target.exists()) return target
        val base = target.name.substringBeforeLast(".", target.name)
        val ext = target.name.substringAfterLast('.', "")
        var index = 1
        while (index < 9999) {
            val candidate = File(target.parentFile, "$base($index)${if (ext.isNotEmpty()) ".$ext" else ""}")
            if (!candidate.exists()) return candidate
            index++
        }
        return target
    }

    /** MediaStore 查询同名辅助：先查出子目录下已有的文件名集合，再依次追加序号 */
    private fun resolveUniqueNameViaMediaStore(name: String): String {
        val dot = name.lastIndexOf('.')
        val stem = if (dot == -1) name else name.substring(0, dot)
        val ext = if (name.contains('.')) name.substringAfterLast('.', name) else ""

        // 查询子目录下已存在的文件名
        val proj = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
        val sel = "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ?"
        val selArgs = arrayOf("%${Environment.DIRECTORY_DOWNLOADS}/$receiveDirName%")

        // Names come from every Downloads row whose relative path contains Download/ plus the
        // subfolder name; a null display name is stored as an empty string.
        val existing = LinkedHashSet<String>()
        try {
            context.contentResolver.query(
                MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL), proj, sel, selArgs, null
            )?.use { c ->
                while (c.moveToNext()) existing.add(c.getString(0) ?: "")
            }
        } catch (t: Throwable) {
            // If the query throws, the set stays empty and the original name is returned
            // unchanged.
            Log.w(TAG, "resolveUniqueNameViaMediaStore query fail", t)
        }

        if (name !in existing) return name
        // 依次尝试 (1), (2), ...
        var index = 1
        while (index < 9999) {
            val candidate = "$stem($index)${if (ext.isNotEmpty()) ".$ext" else ""}"
            // "photo.jpg" already present leads to "photo(1).jpg", or "photo(2).jpg" if that is
            // taken too.
            if (candidate !in existing) return candidate
            index++
        }
        return name
    }

    // ═══════════════════════════════════════════════════════
    // 公开入口
    // ═══════════════════════════════════════════════════════

    private fun sanitizeName(rawName: String): String {
        // Backslashes become slashes, only the text after the last separator is kept, and every
        // ".." is removed: "x\y/../rep..ort.pdf" gives "report.pdf".
        val displayName = rawName.replace("\\", "/").substringAfterLast("/", rawName)
            .replace("..", "").trim()
        // A name that ends up blank, such as "/" or "..", falls back to "received_file".
        return displayName.ifBlank { "received_file" }
    }

    /**
     * 保存文件到系统公共 Download 下的子目录。
     * @return Android 9 及以下返回保存后的绝对路径，Android 10+ 返回 Download/子目录/文件名 形式的相对路径；失败返回 null
     */
    fun saveToDownloads(upload: SessionManager.PendingUpload): String? {
        // 按当前限额再次校验文件大小
        if (upload.fileSize > LicenseProvider.getLicense(context).verdict.maxSingleFileBytes) return null

        val name = sanitizeName(upload.fileName)
        if (name.isBlank()) return null
        val saved = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveViaMediaStore(name, upload.mime, File(upload.cachePath))
            } else {
                saveViaFile(name, File(upload.cachePath))
            }
        } catch (t: Throwable) {
            Log.e(TAG, "saveToDownloads fail: uploadId=${upload.uploadId ?: "?"}", t)
            null
        }
        // The cache file is removed only after a successful save, so a failed save keeps its data
        // in cache.
        if (saved != null) {
            try { File(upload.cachePath).delete() } catch (_: Throwable) {}
        }
        return saved
    }

    // ── Android 10+：MediaStore API ──

    private fun saveViaMediaStore(name: String, mime: String, srcFile: File): String? {
        val resolver = context.contentResolver
        val vol = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL)
        val actualName = resolveUniqueNameViaMediaStore(name)

        val cv = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, actualName)
            put(MediaStore.MediaColumns.MIME_TYPE, mime.ifBlank { "application/octet-stream" })
            put(MediaStore.MediaColumns.RELATIVE_PATH,
                "${Environment.DIRECTORY_DOWNLOADS}/$receiveDirName")
            // IS_PENDING 1 hides the new row from other apps while bytes are copied, until it is
            // cleared to 0 afterwards.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        val uri = resolver.insert(vol, cv) ?: return null
        try {
            resolver.openOutputStream(uri)?.use { out ->
                FileInputStream(srcFile).use { inp -> inp.copyTo(out, 1024 * 1024) }
            } ?: run {
                // Reached when openOutputStream gives null: the inserted row is deleted so no
                // empty pending entry remains.
                try { resolver.delete(uri, null, null) } catch (_: Throwable) {}
                return null
            }
            // The ContentValues is cleared so the update changes only IS_PENDING, publishing the
            // finished file.
            cv.clear()
            cv.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(uri, cv, null, null)
        } catch (t: Throwable) {
            // Any failure while copying or publishing deletes the inserted row, ignoring errors
            // from that delete itself.
            try { resolver.delete(uri, null, null) } catch (_: Throwable) {}
            Log.e(TAG, "saveViaMediaStore fail: $actualName", t)
            return null
        }
        // The result is a relative path built from the same folder names given to RELATIVE_PATH.
        return "${Environment.DIRECTORY_DOWNLOADS}/$receiveDirName/$actualName"
    }

    // ── Android 9 及以下：File API ──

    private fun saveViaFile(name: String, srcFile: File): String? {
        @Suppress("DEPRECATION")
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The subfolder is created on first use, since FileOutputStream does not create parent
        // directories.
        val subDir = File(downloadDir, receiveDirName).also { if (!it.exists()) it.mkdirs() }
        val destFile = File(subDir, name)
        // 目标文件必须位于子目录内
        if (!destFile.canonicalPath.startsWith(subDir.canonicalPath)) return null
        val actualFile = resolveUniqueName(destFile)
        try {
            FileInputStream(srcFile).use { inp ->
                actualFile.outputStream().use { out -> inp.copyTo(out, 8192) }
            }
        } catch (t: Throwable) {
            // A partly written file is removed, so no truncated copy stays in Download.
            actualFile.delete()
            Log.e(TAG, "saveViaFile fail: ${actualFile.name}", t)
            return null
        }
        return actualFile.absolutePath
    }

    /** 清理缓存文件 */
    fun deleteCache(cachePath: String) {
        // File.delete returns false for a missing file; that result and any exception are ignored.
        try { File(cachePath).delete() } catch (_: Throwable) {}
    }
}
