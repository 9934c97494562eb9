package app.membership

import com.renmevia.nearshare.ui.MembershipActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal suspend fun membershipStatusLoader(activity: MembershipActivity) {
    val manager = activity.licenseManager
    val result = runBlocking { startTrial(manager) }
    // applyStatus touches views, so it runs on the main thread once startTrial has finished.
    withContext(Dispatchers.Main) {
        applyStatus(result, activity)
    }
}
