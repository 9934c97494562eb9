/*
 * Handles clicks on picker rows in one of two modes, fixed by the public constructor that builds
 * it: the three-argument form toggles selection and the two-argument form opens a preview. Before
 * adding a path, selection checks the repository's count limit and single-file size limit. When a
 * limit is hit, it shows a toast and an upgrade dialog; otherwise it refreshes the activity's
 * selection UI and repaints the visible row directly. Preview depends on the repository's preview
 * flag and passes the file's URI and MIME type to a VIEW intent.
 */
package app.async

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.dialog.showUpgradeDialog
import com.renmevia.nearshare.license.Tier
import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.source.SourceAggregator

class FileRowClickListener private constructor(private val mode: Int, private val activity: FilePickerActivity, private val file: SourceAggregator.SourceView) : View.OnClickListener {
    constructor(activity: FilePickerActivity, file: SourceAggregator.SourceView, recyclerAdapter: FilePickerActivity.FileRowHolder) : this(0, activity, file)
    constructor(activity: FilePickerActivity, file: SourceAggregator.SourceView) : this(1, activity, file)

    override fun onClick(view: View) {
        val mode = this.mode
        val activity = this.activity
        val file = this.file
        when (mode) {
            0 -> {
                val selectedPaths = activity.selectedPaths
                if (!selectedPaths.contains(file.path)) {
                    val size = selectedPaths.size
                    val repository = activity.repository
                    // The count check runs before the size check, so a full selection shows the
                    // count message even for an oversized file; deselecting runs neither check.
                    if (size >= repository.maxSelectionCount) {
                        val message = "免费版单次最多传 3 个文件、单个不超过 10MB。开通氢传会员解除全部限制。"
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                        showUpgradeDialog(activity, message)
                        return
                    }
                    if (file.size > activity.repository.maxSingleFileBytes) {
                        // Free-tier users see the same free-limit message as for the count; other
                        // tiers are told they went over the size cap they set themselves.
                        val message2 = if (activity.repository.tier == Tier.FREE) "免费版单次最多传 3 个文件、单个不超过 10MB。开通氢传会员解除全部限制。" else "已超出你设置的单文件大小上限。可前往设置调整传输大小上限。"
                        Toast.makeText(activity, message2, Toast.LENGTH_SHORT).show()
                        showUpgradeDialog(activity, message2)
                        return
                    }
                    selectedPaths.add(file.path)
                } else {
                    selectedPaths.remove(file.path)
                }
                activity.updateSelectionUi()
                activity.updateSelectAllText()
                // The row's adapter position is found by path and turned into a child index by
                // subtracting the first visible position, so position 12 with 10 first visible is
                // child 2; an off-screen row gets a null child and is skipped.
                val indexOfFirst = activity.sourceViews.indexOfFirst { 
                    it.path == file.path 
                }
                if (indexOfFirst >= 0) {
                    var childAt = activity.recyclerView
                    val holder = childAt.getChildAt(indexOfFirst - childAt.getFirstVisiblePosition())?.tag as? FilePickerActivity.FileRowHolder
                    if (holder != null) {
                        val selectIndicator = holder.selectIndicator
                        val contains = selectedPaths.contains(file.path)
                        if (contains) {
                            selectIndicator.background = activity.getResources().getDrawable(R.drawable.pick_check_sel, activity.getTheme())
                            holder.ivCheck.visibility = View.VISIBLE
                            childAt = activity.recyclerView
                            childAt.getChildAt(indexOfFirst - childAt.getFirstVisiblePosition())?.setBackgroundColor(Color.parseColor("#0D4E8FF0"))
                        } else {
                            selectIndicator.background = activity.getResources().getDrawable(R.drawable.pick_check_off, activity.getTheme())
                            holder.ivCheck.visibility = View.GONE
                            childAt = activity.recyclerView
                            childAt.getChildAt(indexOfFirst - childAt.getFirstVisiblePosition())?.setBackgroundColor(0)
                        }
                    }
                }
            }
            else -> if (!activity.repository.previewEnabled) {
                val message = "文件预览是会员功能，开通后即可使用。"
                showUpgradeDialog(activity, message)
            } else {
                val lowerCase = file.name.substringAfterLast('.', "").lowercase()
                // Any exception from parsing or launching, such as no app handling the type, ends
                // in a short toast and does not propagate.
                try {
                    val parse = Uri.parse(file.path)
                    val intent = Intent("android.intent.action.VIEW")
                    intent.setDataAndType(parse, file.mime)
                    intent.addFlags(268435456)
                    intent.addFlags(1)
                    activity.startActivity(intent)
                } catch (e: Throwable) {
                    val message3 = "无法预览此文件"
                    Toast.makeText(activity, message3, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
