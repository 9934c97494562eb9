/*
 * Opens a link after first trying to resolve it to a final address. The address comes from
 * urlFetcher, which reads a page off the main thread. The resolved address is offered to each
 * listed marketplace app in turn. If no listed app is installed, the original link goes to any app
 * that can view it. OpenLinkHandler wraps this as a launch block.
 */
package app.membership

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.renmevia.nearshare.R
import com.renmevia.nearshare.ui.MembershipActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openLinkHandler(activity: MembershipActivity, url: String) {
    // The network read runs on the IO dispatcher; a null result means no resolved address.
    val finalUrl = withContext(Dispatchers.IO) {
        urlFetcher(activity, url)
    }
    // With no resolved address, the marketplace apps get the original link.
    val urlToOpen = finalUrl ?: url
    val uri = Uri.parse(urlToOpen)
    // Prefer the marketplace apps, then fall back to any handler of the original link
    for (pkg in listOf("com.taobao.idlefish", "com.taobao.taobao")) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage(pkg)
            // The check is needed because that package may be missing or unable to view the
            // address; in that case the next package is tried.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
                // The first app that launches ends the call, so no more apps or fallbacks are
                // tried.
                return
            }
        } catch (_: ActivityNotFoundException) {
        }
    }
    try {
        // No package is set here, so the system picks the handler.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(activity, R.string.no_browser, Toast.LENGTH_SHORT).show()
    }
}

/** openLinkHandler as the launch block that ActionClickListener2 hands to CoroutineLauncher. */
class OpenLinkHandler(private val activity: MembershipActivity, private val url: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = openLinkHandler(activity, url)
}
