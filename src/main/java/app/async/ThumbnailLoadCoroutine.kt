/*
 * Produces a small thumbnail for a source's content URI and places it in an ImageView. Videos take
 * one frame from the media retriever and scale it to 80 px wide, while images are decoded twice,
 * first for bounds only and then with a sample size aimed at a shorter side near 80 px. Decoding
 * runs in the caller's context; only setting the bitmap switches to the main thread.
 */
package app.async

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.widget.ImageView

import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.source.SourceAggregator

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ThumbnailLoadCoroutine(sourceView: SourceAggregator.SourceView, isVideo: Boolean, activity: FilePickerActivity, imageView: ImageView) {
    try {
        val uri = Uri.parse(sourceView.path)
        var bitmap: Bitmap? = null
        if (isVideo) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(activity, uri)
                // Frame time is in microseconds, so this asks for a frame near the one-second
                // mark; a null frame leaves bitmap null.
                val frameAtTime = retriever.getFrameAtTime(1000000L, 2)
                if (frameAtTime != null) {
                    // Scale the frame down to an 80px wide thumbnail
                    val scale = 80.0f / frameAtTime.getWidth().toFloat().coerceAtLeast(1.0f)
                    // For a 1920x1080 frame the scale is 80/1920, giving 80x45; coerceAtLeast(1)
                    // keeps both sides positive for very thin frames.
                    val width = (frameAtTime.getWidth() * scale).toInt().coerceAtLeast(1)
                    val height = (frameAtTime.getHeight() * scale).toInt().coerceAtLeast(1)
                    bitmap = Bitmap.createScaledBitmap(frameAtTime, width, height, true)
                }
            } finally {
                retriever.release()
            }
        } else {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // This pass only fills outWidth and outHeight and consumes the stream, so a second
            // stream is opened for the real decode.
            activity.getContentResolver().openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            // A 4000x3000 image gives 3000 / 80 = 37; if no stream opened and the bounds stayed 0,
            // max falls back to 1.
            val sampleSize = max(1, min(options.outWidth, options.outHeight) / 80)
            bitmap = activity.getContentResolver().openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize }) }
        }
        // When no bitmap was produced, the ImageView keeps whatever it showed before.
        if (bitmap != null) {
            withContext(Dispatchers.Main) {
                imageView.setImageBitmap(bitmap)
            }
        }
    } catch (e: Throwable) {
        // Thumbnail loading is best effort; failures are ignored.
    }
}
