/*
 * Lists all group metadata off the main thread, falling back to an empty list if that throws, then
 * runs FilePickerSetupJob with the result on the main thread.
 */
package app.async

import com.renmevia.nearshare.FilePickerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadGroupMetas(activity: FilePickerActivity) {
    val groups = runCatching { activity.sourceAggregator.listGroupMetas() }.getOrDefault(emptyList())
    // The job object is cast to the suspend block type that withContext expects.
    @Suppress("UNCHECKED_CAST")
    withContext(Dispatchers.Main, FilePickerSetupJob(activity, groups, null) as suspend CoroutineScope.() -> Unit)
}
