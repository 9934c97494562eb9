/*
 * Shows the outcome of a card activation on the membership screen. The activate button is turned
 * back on for either outcome. A success clears the code field, shows a short toast and reloads the
 * status. A failure writes the described error into the error text and makes it visible.
 */
package app.membership

import android.view.View
import android.widget.Toast
import com.renmevia.nearshare.R
import com.renmevia.nearshare.ui.MembershipActivity
import com.renmevia.nearshare.license.AppFailure
import com.renmevia.nearshare.license.ApiResult
import com.renmevia.nearshare.license.Failure
import com.renmevia.nearshare.license.Success

internal suspend fun activationResultHandler(result: ApiResult, activity: MembershipActivity) {
    // This runs before the branch, so a failed activation can be retried at once.
    activity.btnActivate.isEnabled = true
    when (result) {
        is Success -> {
            activity.etCardCode.setText("")
            Toast.makeText(activity, R.string.activate_success, Toast.LENGTH_SHORT).show()
            activity.refreshStatus()
        }
        is Failure -> {
            activity.tvActivateError.text = AppFailure.describe(result.err)
            activity.tvActivateError.visibility = View.VISIBLE
        }
    }
}
