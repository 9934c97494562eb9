package com.renmevia.nearshare.server

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// Zip every shared file matching [ids] to [stream], then remove them from the session and notify.
internal suspend fun HttpServer.writeZip(ids: List<String>, stream: OutputStream) {
    val names = HashSet<String>()
    ZipOutputStream(stream).use { zip ->
        for (id in ids) {
            val f = session.findSharedFile(id) ?: continue
            if (f.rejected) continue
            // Keeps only the last path segment and treats backslashes as separators, so
            // "a\\b/c.txt" becomes "c.txt". A name with no separator stays whole.
            val safeName = f.name.replace("\\", "/").substringAfterLast("/", f.name)
            val inp = if (f.path.startsWith("content://")) {
                context.contentResolver.openInputStream(Uri.parse(f.path)) ?: continue
            } else {
                val file = File(f.path)
                if (!file.exists() || !file.isFile) continue
                FileInputStream(file)
            }
            inp.use {
                zip.putNextEntry(ZipEntry(uniqueEntryName(safeName, names)))
                withContext(Dispatchers.IO) {
                    inp.copyTo(
                        zip,
                        1048576
                    )
                }
                zip.closeEntry()
            }
        }
    }
    for (id in ids) {
        // Runs only after the archive has been closed. Rejected files stay in the session, and ids
        // that are no longer found are skipped.
        if (session.findSharedFile(id)?.rejected == false) session.removeSharedFile(id)
    }
    session.notifyFileReceived()
}

/**
 * A zip holds each entry name once, so a name already in [used] gets a number before its
 * extension: a second "a.txt" becomes "a (1).txt", a third "a (2).txt".
 */
internal fun uniqueEntryName(name: String, used: MutableSet<String>): String {
    val base = name.substringBeforeLast('.')
    val extension = name.removePrefix(base)
    var entryName = name
    var n = 1
    while (!used.add(entryName)) entryName = "$base (${n++})$extension"
    return entryName
}
