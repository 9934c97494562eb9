/*
 * Applies freshly loaded groups: with no active search it shows them directly; otherwise it drops
 * the current query's metadata entry and, if that group is no longer in the list, clears all
 * metadata and returns to the group view.
 */
package app.async

import com.renmevia.nearshare.FilePickerActivity
import com.renmevia.nearshare.source.SourceAggregator

fun RemoveGroupCoroutine(
    sender: FilePickerActivity,
    event: List<SourceAggregator.GroupMeta>
) {
    val currentQuery = sender.searchQuery
    if (currentQuery == null) {
        FilePickerActivity.showGroups(sender, event)
        return
    }
    val updatedGroups = sender.metadata.toMutableMap()
    updatedGroups.remove(currentQuery)
    sender.metadata = updatedGroups

    if (event.any { groupMeta -> groupMeta.displayName == currentQuery }) {
        return
    }
    sender.metadata = emptyMap()
    sender.resetToGroups()
}
