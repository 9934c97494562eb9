package com.renmevia.nearshare.server

import java.io.FileOutputStream
import java.io.InputStream

// Copy the upload body to [out], bounded by the current maximum upload size.
internal suspend fun HttpServer.copyUpload(inp: InputStream, out: FileOutputStream): Long =
    copyBoundedTo(inp, out, currentMaxUploadSizeBytes())
