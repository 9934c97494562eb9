package app.update

/** Reads and writes the update_sources preference set, the addresses the update check asks. */
class UpdateCallbacks(
    val loadSources: () -> Set<String>,
    val saveSources: (Set<String>) -> Unit,
)

typealias UpdateParams = UpdateCallbacks
