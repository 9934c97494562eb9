package app.async

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads a thumbnail, caches it, and shows it on the main thread only if the
// ImageView still carries the same tag.
suspend fun loadThumbnailTask(
    activity: MainActivity,
    cacheKey: String, fileType: String, isImage: Boolean, isVideo: Boolean,
    imageView: ImageView, tag: String, iconLabel: TextView,
) {
    val bitmap = try {
        MainActivity.loadThumbnail(activity, cacheKey, isImage, isVideo)
    } catch (e: Throwable) { null }
    // Cached even when the view has since been rebound, so a later bind can reuse it.
    if (bitmap != null) activity.bitmapCache.put(cacheKey, bitmap)
    withContext(Dispatchers.Main) {
        // A changed tag means the view was rebound to another item, so this bitmap must not be
        // applied.
        if (imageView.getTag(R.id.ivThumbnail) == tag && bitmap != null) {
            imageView.setImageBitmap(bitmap)
            imageView.visibility = View.VISIBLE
            iconLabel.visibility = View.GONE
        }
    }
}
