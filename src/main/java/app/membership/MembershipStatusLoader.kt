package app.membership

import android.widget.Toast
import com.renmevia.nearshare.license.ApiResult
import com.renmevia.nearshare.license.Failure
import com.renmevia.nearshare.license.Success
import com.renmevia.nearshare.license.TrialStartCall
import com.renmevia.nearshare.ui.MembershipActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import com.renmevia.nearshare.license.AppFailure
import kotlinx.coroutines.withContext

internal suspend fun membershipStatusLoader(activity: MembershipActivity) {
    val manager = activity.licenseManager
    val result = runBlocking { TrialStartCall(manager).run() }
    // applyStatus touches views, so it runs on the main thread once startTrial has finished.
    withContext(Dispatchers.Main) {
        applyStatus(result, activity)
    }
}

/**
 * After a trial start: a started trial shows through the reloaded status; a refusal is told in a
 * toast and the trial button is offered again.
 */
internal fun applyStatus(result: ApiResult, activity: MembershipActivity) {
    when (result) {
        is Success -> activity.refreshStatus()
        is Failure -> {
            activity.btnTrial.isEnabled = true
            Toast.makeText(activity, AppFailure.describe(result.err), Toast.LENGTH_SHORT).show()
        }
    }
}
