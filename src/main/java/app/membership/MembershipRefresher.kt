/*
 * Reloads membership data and hands all of it to the screen in one call. The license refresh
 * finishes first, then the entitlement state is read.
 */
package app.membership

import com.renmevia.nearshare.license.refresh
import com.renmevia.nearshare.ui.MembershipActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.membershipRefresher(activity: MembershipActivity) {
    val manager = activity.licenseManager
    val verdict = runBlocking { refresh(manager) }
    val currentEnt = manager.entitlementState
    // Both jobs start before either is awaited, so they run at the same time in the receiver
    // scope; if one throws, its await rethrows.
    val refreshJob = async { licenseRefreshCoroutine(manager) }
    val statusJob = async { licenseStatusCoroutine(manager) }
    val refreshResult = refreshJob.await()
    val statusResult = statusJob.await()
    // The four values reach the activity on the main dispatcher, because they are shown in views.
    withContext(Dispatchers.Main) {
        activity.membershipRefreshCoroutine(verdict, currentEnt, refreshResult, statusResult)
    }
}
