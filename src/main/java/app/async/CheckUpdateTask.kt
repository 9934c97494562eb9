package app.async

import app.update.HttpHelper
import app.update.LatestUpdate
import app.update.UpdateCallbacks
import app.update.UpdateStatus
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.update.UpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the update check and, when a newer version exists, records today's
// prompt date and hands the update to the activity on the main thread.
suspend fun checkUpdateTask(activity: MainActivity, promptableDate: String) {
    // The check runs on the caller's dispatcher. Only handling of the result moves to the main
    // thread.
    val checker = UpdateChecker(UpdateCallbacks(MainActivityActions(activity, 5), MainActivityUiCallback(activity, 3)), HttpHelper::httpGet)
    val s = checker.check()
    withContext(Dispatchers.Main) {
        when (s) {
            is LatestUpdate -> {
                // The date is stored only when an update is shown. A no-update or failed check
                // leaves it unchanged.
                activity.prefs.edit().putString("last_update_prompt_date", promptableDate).apply()
                activity.updatePrompt.onUpdateAvailable(s.info)
            }
            is UpdateStatus.NoUpdate -> Unit
            is UpdateStatus.Failed -> Unit
        }
    }
}
