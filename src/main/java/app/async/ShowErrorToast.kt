/*
 * Turns an update check result into UI feedback: an available update goes to the helper, while a
 * fetch failure or an up-to-date result each get a short toast.
 */
package app.async

import android.widget.Toast
import com.renmevia.nearshare.license.AppFailure
import app.update.LatestUpdate
import app.update.UpdateStatus
import com.renmevia.nearshare.R

internal fun showErrorToast(result: AppFailure, owner: LegalDocumentsHelper) {
    // Any other AppFailure value matches no branch and shows nothing.
    when (result) {
        is LatestUpdate -> owner.helper.onUpdateAvailable(result.info)
        UpdateStatus.FETCH_FAILED -> Toast.makeText(owner.activity, R.string.toast_update_fetch_failed, Toast.LENGTH_SHORT).show()
        UpdateStatus.UP_TO_DATE -> Toast.makeText(owner.activity, R.string.toast_update_already_latest, Toast.LENGTH_SHORT).show()
    }
}
