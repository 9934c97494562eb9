/*
 * Applies an activity result to one of two screens, chosen by kind. For kind 0 the target is
 * MainActivity, and picked files go to its session manager. A JSON array extra is tried first, and
 * the method returns early when that yields files; otherwise a list of paths is imported on the IO
 * dispatcher. For any other kind the target is MembershipActivity, and on RESULT_OK the action
 * named by its pendingAction runs.
 */
package app.async

import android.app.Activity.RESULT_OK
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.service.SessionManager
import com.renmevia.nearshare.ui.MembershipActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * kind must match the concrete type of target: 0 needs a MainActivity, and any other value needs a
 * MembershipActivity, because each branch casts target unchecked.
 */
internal class ActivityResultHandler(private val target: KeyEvent.Callback, private val kind: Int) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            0 -> {
                val resultObj = result as ActivityResult
                if (resultObj.resultCode == RESULT_OK && resultObj.data != null) {
                    val act = target as MainActivity
                    val rawData = resultObj.data!!
                    val manager = act.sessionManager

                    // Files described as JSON by the picker
                    val customJson = rawData.getStringExtra("selected_files_json")
                    // Skipped when the extra is absent or empty or the activity has no session
                    // manager, so control falls through to the path list.
                    if (!customJson.isNullOrEmpty() && manager != null) {
                        val sharedFiles = mutableListOf<SessionManager.SharedFile>()
                        try {
                            val arr = JSONArray(customJson)
                            // Each object becomes one SharedFile, and missing keys take defaults.
                            // For example, the third entry with no id or name gets "f_2" and
                            // "file_2", and an empty customId becomes null.
                            for (j in 0 until arr.length()) {
                                val obj = arr.getJSONObject(j)
                                sharedFiles.add(SessionManager.SharedFile(
                                    obj.optString("id", "f_$j"),
                                    obj.optString("name", "file_$j"),
                                    obj.optLong("size", 0L),
                                    obj.optString("mime", "application/octet-stream"),
                                    obj.optString("path", ""),
                                    obj.optLong("lastModified", 0L),
                                    obj.optBoolean("isCustom", false),
                                    obj.optString("customId", "").ifEmpty { null }
                                ))
                            }
                        } catch (e: Throwable) { }
                        // A parse error part way through keeps the files read before it; if none
                        // were read, the path extra is tried instead.
                        if (sharedFiles.isNotEmpty()) {
                            manager.addSharedFiles(sharedFiles)
                            act.updateSharedFilesUi(null)
                            Toast.makeText(act, "已添加 ${sharedFiles.size} 个文件", Toast.LENGTH_SHORT).show()
                            // Returning here stops the path list from also being imported for the
                            // same result.
                            return
                        }
                    }

                    // Plain paths are imported in the background
                    val uris = rawData.getStringArrayListExtra("selected_paths")
                    if (uris != null && uris.isNotEmpty() && manager != null) {
                        // Launched in the activity's lifecycleScope on Dispatchers.IO, so the
                        // import runs off the main thread and is cancelled if the activity is
                        // destroyed.
                        act.lifecycleScope.launch(Dispatchers.IO, block = { shareFilesTask(act, uris, manager) })
                    }
                }
            }
            else -> {
                val resultObj = result as ActivityResult
                if (resultObj.resultCode == RESULT_OK) {
                    val activity = target as MembershipActivity
                    // "purchase_entry" and any unlisted value do nothing.
                    when (activity.pendingAction) {
                        "trial_start" -> activity.startTrial()
                        "activation" -> activity.activate()
                        "purchase_entry" -> {}
                    }
                }
            }
        }
    }
}
