package com.renmevia.nearshare.server

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream

// Stream a file download response to [stream] and mark the file downloaded.
internal suspend fun HttpServer.streamFileDownload(
    file: File, id: String, isInline: Boolean, stream: OutputStream
) {
    FileInputStream(file).use { inp ->
        withContext(Dispatchers.IO) {
            // The blocking copy uses a 1 MiB buffer.
            inp.copyTo(
                stream,
                1048576
            )
        }
    }
    // Reached only if the whole copy finished without throwing, so an interrupted transfer leaves
    // the file unmarked.
    markDownloaded(id, isInline)
}

// Copy an opened input stream to the response stream with a 1 MiB buffer.
internal fun copyDownloadStream(inp: InputStream, out: OutputStream): Long =
    inp.copyTo(out, 1048576)
