/*
 * Handles one part of a multipart upload. A non-blank peerName field is recorded. A file part gets
 * a decoded name and a MIME type, and is streamed to a per-upload file under the cache uploads
 * directory. Results go out through shared Ref holders that the caller reads afterwards, so a
 * later file part overwrites values from an earlier one.
 */
package com.renmevia.nearshare.server

import io.ktor.http.content.PartData
import io.ktor.http.content.streamProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import kotlin.jvm.internal.Ref

/**
 * multipart 表单的单个 part 处理：
 * - `peerName` 字段：记录对端名字；
 * - file 字段：流式落盘到 cache 目录，并把文件名 / MIME / 大小写回到外层（[fileName] / [mime] /
 *   [fileSize]，[tmpFile]）。
 */
internal class UploadPartHandler(
    private val peerName: Ref.ObjectRef<String?>,
    private val fileName: Ref.ObjectRef<String?>,
    private val mime: Ref.ObjectRef<String?>,
    private val server: HttpServer,
    private val uploadId: String,
    private val tmpFile: Ref.ObjectRef<File?>,
    private val fileSize: Ref.LongRef,
) {
    suspend operator fun invoke(part: PartData) {
        when (part) {
            is PartData.FormItem -> {
                if (part.name == "peerName" && part.value.isNotBlank()) peerName.element = part.value
            }
            is PartData.FileItem -> {
                val rawName = part.originalFileName ?: "file"
                // A name that fails URL decoding, such as a stray percent sign, is kept as sent
                // rather than failing the upload.
                fileName.element = try {
                    URLDecoder.decode(rawName, "UTF-8")
                } catch (e: Throwable) {
                    rawName
                }
                mime.element = part.contentType?.toString() ?: "application/octet-stream"
                val dir = File(server.context.cacheDir, "uploads").apply { mkdirs() }
                // 去掉路径分隔符，防止文件名逃出上传目录
                val safeName = (fileName.element ?: "file").replace("/", "_").replace("\\", "_")
                // The upload id prefix keeps same-named files from different uploads apart.
                val f = File(dir, "upload_${uploadId}_$safeName")
                tmpFile.element = f
                part.streamProvider().use { input ->
                    FileOutputStream(f).use { out ->
                        fileSize.element = withContext(Dispatchers.IO) { server.copyUpload(input, out) }
                    }
                }
            }
            else -> {}
        }
        // Dispose is reached for every kind of part, including ignored ones.
        part.dispose()
    }
}
