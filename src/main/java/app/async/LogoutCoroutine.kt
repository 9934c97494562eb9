/*
 * Logs out as a suspend function of a scope. It finds the license for the helper's activity and
 * runs logout, blocking the calling thread until it finishes. Only then does it call onLoggedOut
 * on the main dispatcher.
 */
package app.async

import com.renmevia.nearshare.license.logout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class LogoutCoroutine(
    private val activity: LegalDocumentsHelper,
    private val onLoggedOut: MainActivityActions,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val licenseManager = LicenseProvider.getLicense(activity.activity)
        runBlocking { logout(licenseManager) }
        withContext(Dispatchers.Main) { onLoggedOut() }
    }
}
