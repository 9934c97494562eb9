package app.update

import app.failure.AppFailure

/** The check's outcomes other than LatestUpdate. FETCH_FAILED and UP_TO_DATE name the same objects. */
sealed class UpdateStatus : AppFailure() {
    object NoUpdate : UpdateStatus()
    object Failed : UpdateStatus()

    companion object {
        val FETCH_FAILED: UpdateStatus = Failed
        val UP_TO_DATE: UpdateStatus = NoUpdate
    }
}
