/*
 * Takes one untyped value and, by kind, casts it and applies it to MainActivity. It posts a string
 * to the UI handler, shows a size in the drawer, sets the device name, or saves a string set as
 * update_sources.
 */
package app.async

import app.tasks.UiRunnable
import com.renmevia.nearshare.MainActivity

internal class MainActivityUiCallback(
    private val held: MainActivity,
    private val kind: Int,
) : (Any) -> Unit {
    override fun invoke(value: Any) {
        when (kind) {
            0 -> held.uiHandler.post(UiRunnable(1, held, value as String))
            1 -> held.tvDrawerTransferLimit.text =
                LegalDocumentsHelper.formatSize(value as Int)
            2 -> held.tvDrawerDeviceName.text = value as String
            else -> held.prefs.edit().putStringSet("update_sources", value as Set<String>).apply()
        }
    }
}
