/*
 * Applies an auth result on the main thread. Loading is switched off in every case. Success
 * returns RESULT_OK to the caller and closes the screen. Failure shows the message from AppFailure
 * and leaves the form open for another try.
 */
package app.membership

import android.app.Activity
import android.view.View
import com.renmevia.nearshare.license.AppFailure
import com.renmevia.nearshare.license.ApiResult
import com.renmevia.nearshare.license.Failure
import com.renmevia.nearshare.license.Success
import com.renmevia.nearshare.ui.AuthActivity

suspend fun authResultCoroutine(activity: AuthActivity, result: ApiResult) {
    activity.setLoading(false)
    when (result) {
        is Success -> {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
        is Failure -> {
            val msg = AppFailure.toMessage(result.err)
            activity.tvError.text = msg
            activity.tvError.visibility = View.VISIBLE
        }
    }
}
