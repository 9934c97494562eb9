/*
 * Runs an update check using the helper's source loader, the release fetcher and HTTP GET, then
 * reports the result on the main thread, where toasts and UI callbacks must run.
 */
package app.async

import app.update.HttpHelper
import app.update.UpdateCallbacks
import com.renmevia.nearshare.update.UpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkForUpdates(owner: LegalDocumentsHelper) {
    val result = UpdateChecker(
        UpdateCallbacks(owner.helper::loadUpdateSources, owner::fetchLatestRelease),
        HttpHelper::httpGet,
    ).check()
    withContext(Dispatchers.Main) {
        showErrorToast(result, owner)
    }
}
