/*
 * Holds one received file; mime defaults to a type derived from name.
 */
package app.async

import android.net.Uri
import com.renmevia.nearshare.ReceivedFilesActivity

data class ReceivedFile(
    @JvmField val id: Long,
    val name: String,
    val size: Long,
    val mime: String = ReceivedFilesActivity.getMimeType(name),
    @JvmField val lastModified: Long,
    val uri: Uri?,
    val filePath: String? = null,
    val category: String
)
