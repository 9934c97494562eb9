package app.update

import com.renmevia.nearshare.license.AppFailure

/** The check's outcomes other than LatestUpdate. FETCH_FAILED and UP_TO_DATE name the same objects. */
sealed class UpdateStatus : AppFailure() {
    object NoUpdate : UpdateStatus()
    object Failed : UpdateStatus()

    // Getters, not stored values: stored, they are read while NoUpdate or Failed is still being
    // initialised when that object is touched first, and one of them stays null.
    companion object {
        val FETCH_FAILED: UpdateStatus get() = Failed
        val UP_TO_DATE: UpdateStatus get() = NoUpdate
    }
}
