/*
 * Runs the network step of authentication. It picks login or register from the activity's mode as
 * read when the coroutine runs, then switches to the main dispatcher to pass the result to
 * authResultCoroutine, because that code touches views.
 */
package app.membership

import app.async.LicenseProvider
import com.renmevia.nearshare.license.RegisterCall
import com.renmevia.nearshare.license.login
import com.renmevia.nearshare.ui.AuthActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun authRequestCoroutine(activity: AuthActivity, username: String, password: String) {
    val license = LicenseProvider.getLicense(activity.applicationContext)
    val result = when (activity.mode) {
        AuthMode.LOGIN -> login(license, username, password)
        AuthMode.REGISTER -> RegisterCall(license, username, password).run()
    }
    withContext(Dispatchers.Main) {
        authResultCoroutine(activity, result)
    }
}
