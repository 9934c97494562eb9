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
                zip.putNextEntry(ZipEntry(safeName))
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
