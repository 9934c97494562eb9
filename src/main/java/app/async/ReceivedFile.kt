package app.async

import android.net.Uri

/**
 * id is the key kept in the activity's selection set.
 */
data class ReceivedFile(
    val id: Long,
    val name: String,
    val size: Long,
    val mime: String,
    val lastModified: Long,
    val uri: Uri,
    val filePath: String?
)
