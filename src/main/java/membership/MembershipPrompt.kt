package membership

import android.app.Activity
import app.dialog.showUpgradeDialog

/** The main screen's name for the upgrade dialog. */
fun showMembershipPrompt(activity: Activity, message: String) = showUpgradeDialog(activity, message)
