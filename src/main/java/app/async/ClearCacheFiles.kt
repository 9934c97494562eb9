/*
 * Deletes every entry in the app cache directory except one named uploads, then shows a toast on
 * the main thread saying whether an exception occurred.
 */
package app.async

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun clearCacheFiles(owner: LegalDocumentsHelper) {
    // A null listFiles result deletes nothing and counts as success, and a false return from
    // deleteRecursively does not set failed.
    val failed = runCatching {
        owner.activity.cacheDir
            .listFiles()
            ?.filter { it.name != "uploads" }
            ?.forEach { child ->
                child.deleteRecursively()
            }
    }.isFailure
    withContext(Dispatchers.Main) {
        showCacheClearedToast(owner, failed)
    }
}
