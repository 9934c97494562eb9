package app.async

import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import com.renmevia.nearshare.FilePickerActivity

/**
 * The picker's activity results. Kind 1 is the media permission answer: the groups load whether or
 * not it was granted (custom sources need no media permission). Kinds 0 and 2 are the folder picked
 * through the document tree: it becomes a custom source under the name typed in the dialog.
 */
class PickerResultCallback<O>(private val activity: FilePickerActivity, private val kind: Int) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        if (kind == 1) {
            activity.resetToGroups()
            return
        }
        val treeUri = result as? Uri ?: return
        val name = activity.pendingCustomSourceName ?: ""
        activity.pendingCustomSourceName = null
        if (activity.sourceAggregator.addCustomSource(name, treeUri) == null) {
            Toast.makeText(activity, "无法获取该文件夹的访问权限", Toast.LENGTH_SHORT).show()
            return
        }
        activity.loadSources()
    }
}
