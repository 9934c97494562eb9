package app.update

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.async.ActionClickListener2
import app.async.DialogDismissClickListener
import app.async.LegalDocumentsHelper
import app.async.SettingsProvider
import com.renmevia.nearshare.R
import com.renmevia.nearshare.update.UpdateInfo

/** Update-UI helper; the download callbacks report to its activity. */
class UpdatePrompt(val activity: Activity) {

    /** The update check's getter: the stored update_sources set. */
    fun loadUpdateSources(): Any? = SettingsProvider(LegalDocumentsHelper(activity as AppCompatActivity), 1).invoke()

    /** The update prompt on dialog_update_check; confirm downloads the update (ActionClickListener2 mode 5). */
    fun onUpdateAvailable(info: UpdateInfo) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_check, null)
        view.findViewById<TextView>(R.id.tvVersion).text = info.versionName
        view.findViewById<TextView>(R.id.tvChangelog).text = info.changelog
        val dialog = Dialog(activity)
        dialog.setContentView(view)
        view.findViewById<View>(R.id.btnCancel).setOnClickListener(DialogDismissClickListener(dialog, 10))
        view.findViewById<View>(R.id.btnConfirm).setOnClickListener(ActionClickListener2(dialog, this, info, 5))
        dialog.show()
    }
}
