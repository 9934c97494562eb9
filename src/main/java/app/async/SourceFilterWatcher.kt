/*
 * Filters the shown sources as the user types, but only while the activity has a search query set.
 * The trimmed, lowercased text is matched as a substring of each source name, the result becomes
 * both the activity's sourceViews and the adapter's file list, and then the empty state and the
 * selection texts are refreshed.
 */
package app.async

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.renmevia.nearshare.FilePickerActivity

import java.util.Locale

class SourceFilterWatcher(
    private val activity: FilePickerActivity
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val query = s?.toString() ?: ""

        if (activity.searchQuery != null) {
            // For input "  JPG " the filter is "jpg", which matches a source named "Photo.JPG";
            // blank input keeps every search result.
            val filterText = query.trim().lowercase(Locale.getDefault())
            val filtered = if (filterText.isEmpty()) {
                activity.searchResults
            } else {
                activity.searchResults.filter { it.name.lowercase(Locale.getDefault()).contains(filterText) }
            }
            activity.sourceViews = filtered

            // The copy is taken before clear so the data survives if files is the very list object
            // held in filtered.
            activity.adapter?.let { ui ->
                val filteredCopy = filtered.toMutableList()
                val items = ui.files
                items.clear()
                items.addAll(filteredCopy)
                ui.notifyDataSetChanged()
            }

            if (activity.sourceViews.isEmpty()) {
                activity.showEmptyState(2131755313, 2131755312)
            } else {
                activity.emptyView.visibility = View.GONE
            }

            activity.updateSelectionUi()
            activity.updateSelectAllText()
        }
    }
}
