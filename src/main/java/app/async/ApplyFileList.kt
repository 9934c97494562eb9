/*
 * Installs a list of source views as the file picker's search results. It stores the list, gives a
 * new adapter its own copy, and swaps the grid for the list with the search and bottom bars shown.
 * It then shows either the empty-state message or the list. Nothing happens when no search query
 * is set.
 */
package app.async

import android.view.View
import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.source.SourceAggregator.SourceView

fun applyFileList(activity: FilePickerActivity, files: List<SourceView>) {
    if (activity.searchQuery == null) return
    activity.searchResults = files
    activity.sourceViews = files
    // The adapter gets a fresh ArrayList, so later changes to the adapter's list do not reach
    // searchResults or sourceViews.
    activity.adapter = FileListAdapter2(activity, ArrayList(files)).also { adapter ->
        activity.recyclerView.adapter = adapter
    }
    activity.gridView.visibility = View.GONE
    activity.recyclerView.visibility = View.VISIBLE
    activity.searchBar.visibility = View.VISIBLE
    activity.bottomBar.visibility = View.VISIBLE
    activity.btnSelectAll.visibility = View.VISIBLE
    activity.updateSelectAllText()
    if (files.isEmpty()) {
        activity.showEmptyState(R.string.empty_search, R.string.empty_search_hint)
    } else {
        activity.emptyView.visibility = View.GONE
    }
    activity.updateSelectionUi()
}
