package app.tasks

import android.app.Activity
import android.widget.Toast

/** Posted on the UI handler with a message from the session (kind 1: a peer's rejection); shows it. */
class UiRunnable(private val kind: Int, private val activity: Activity, private val message: String) : Runnable {
    override fun run() {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
