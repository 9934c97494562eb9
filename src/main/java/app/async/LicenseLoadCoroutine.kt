package app.async

import com.renmevia.nearshare.license.ApiResult
import com.renmevia.nearshare.license.deleteAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class LicenseLoadCoroutine(
    private val activity: LegalDocumentsHelper,
    private val password: String,
    private val callback: MainActivityActions,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        val license = LicenseProvider.getLicense(activity.activity)
        // runBlocking holds this thread until deleteAccount finishes; the result is then passed to
        // ResultToastJob on the main thread.
        val result = runBlocking { deleteAccount(license, password, true) }
        // Deliver the result on the main thread
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, ResultToastJob(result, activity, callback, null) as suspend CoroutineScope.() -> Unit)
    }
}
