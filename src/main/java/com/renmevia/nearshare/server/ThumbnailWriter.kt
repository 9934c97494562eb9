/*
 * Encodes the held bitmap as quality-80 JPEG into the caller's stream and then recycles it, so
 * each instance serves one write.
 */
package com.renmevia.nearshare.server

import android.graphics.Bitmap
import java.io.OutputStream

/**
 * 把生成好的（可回收的）缩略图 Bitmap 写成 JPEG，并回收 Bitmap。供 HttpServer.handleUploadThumb
 * 的输出流回调使用。
 */
internal class ThumbnailWriter(private val bm: Bitmap) {
    suspend operator fun invoke(stream: OutputStream) {
        bm.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        bm.recycle()
    }
}
