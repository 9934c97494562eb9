/*
 * Loads one group's files, checking the activity's metadata cache before scanning, and hands the
 * list to applyFileList on the main thread.
 */
package app.async

import com.renmevia.nearshare.FilePickerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadGroupFiles(activity: FilePickerActivity, groupName: String) {
    val files = activity.metadata[groupName]
        ?: runCatching {
            activity.sourceAggregator.scanGroupByName(groupName).also { result ->
                activity.metadata = activity.metadata.toMutableMap().apply {
                    this[groupName] = result
                }
            }
        }.getOrDefault(emptyList())
    withContext(Dispatchers.Main) {
        applyFileList(activity, files)
    }
}
