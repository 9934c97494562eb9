package com.renmevia.nearshare.server

import android.graphics.Bitmap
import java.io.OutputStream

// Encode the bitmap to JPEG and write it to the response stream, consuming the bitmap.
internal suspend fun writeBitmapJpeg(bmp: Bitmap, stream: OutputStream) {
    bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream)
    // Frees the pixel memory, so the caller must not use bmp after this call.
    bmp.recycle()
}
