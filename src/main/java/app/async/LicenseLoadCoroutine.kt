package app.async

import R.ApiResult
import R.DeleteAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class LicenseLoadCoroutine(
    private val activity: LegalDocumentsHelper,
    private val licenseKey: String,
    private val callback: () -> Unit,
) {

    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        val license = LicenseProvider.getLicense(activity.activity)
        // runBlocking holds this thread until the DeleteAccount block finishes; the result is cast
        // to ApiResult, then passed to ResultToastJob on the main thread.
        val result = runBlocking(
            block = DeleteAccount(license, licenseKey, true, null)
        ) as ApiResult
        // Deliver the result on the main thread
        withContext(Dispatchers.Main, ResultToastJob(result, activity, callback, null))
    }
}
