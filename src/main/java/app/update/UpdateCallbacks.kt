package app.update

/**
 * Reads and writes the update_sources preference set, the addresses the update check asks.
 * loadSources returns that Set<String>; the app's providers of it are untyped Function0s.
 */
class UpdateCallbacks(
    val loadSources: () -> Any?,
    val saveSources: (Set<String>) -> Any?,
)
