/*
 * Activates a card code through the screen's license manager, then passes the result to
 * activationResultHandler on the main dispatcher, because that handler changes views.
 */
package app.membership

import com.renmevia.nearshare.license.activateCard
import com.renmevia.nearshare.ui.MembershipActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal suspend fun cardActivator(activity: MembershipActivity, cardCode: String) {
    val manager = activity.licenseManager
    val result = runBlocking { activateCard(manager, cardCode) }
    withContext(Dispatchers.Main) {
        activationResultHandler(result, activity)
    }
}
