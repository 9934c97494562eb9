/*
 * Loads group metadata from the source aggregator in the caller's coroutine context, turning any
 * failure into an empty list, then hands the result to RemoveGroupCoroutine on the main thread.
 */
package app.async

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.source.SourceAggregator

suspend fun LoadGroupsCoroutine(filePickerActivity: FilePickerActivity) {
    val result: List<SourceAggregator.GroupMeta> = try {
        filePickerActivity.sourceAggregator.listGroupMetas()
    } catch (ignored: Throwable) {
        emptyList()
    }

    withContext(Dispatchers.Main) {
        RemoveGroupCoroutine(filePickerActivity, result)
    }
}
