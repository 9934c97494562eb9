/*
 * Encodes a non-blank string as a QR code with medium error correction and a one-module margin and
 * paints it into an ARGB bitmap, returning null instead of throwing when the input is rejected or
 * encoding fails.
 */
package com.renmevia.nearshare.util

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeGenerator {

    fun generate(content: String, sizePx: Int = 512): Bitmap? = runCatching {
        require(content.isNotBlank()) { "QR content must not be blank" }
        require(sizePx >= 64) { "QR size too small: $sizePx" }
        val hints = mapOf(
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 1,
            EncodeHintType.CHARACTER_SET to "UTF-8"
        )
        val matrix = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
        val w = matrix.width
        val h = matrix.height
        // Pixels are row-major, so with w = 512 index 1000 maps to x = 488, y = 1; the bitmap
        // takes the matrix's size rather than sizePx.
        val pixels = IntArray(w * h) { i ->
            val x = i % w
            val y = i / w
            if (matrix[x, y]) Color.parseColor("#1a1a2e") else Color.WHITE
        }
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, w, 0, 0, w, h)
        }
    }.getOrNull()
}
