package app.async

/**
 * One-argument function that runs one of several cases, chosen by [kind], on the captured [target].
 */
class DelegatingLambda(
    /** Selects which case [invoke] runs. */
    private val kind: Int,
    /** Captured object the selected case works on. */
    private val target: Any,
) : (Any?) -> Any? {

    /**
     * Each case casts obj to the type it needs. A wrong type for the chosen kind throws
     * ClassCastException. For kind 0 only the Set itself is checked, not its element type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?): Any? =
        when (kind) {
            // Stores obj as the "update_sources" string set and returns Unit. apply() writes to
            // disk asynchronously.
            0 ->
                (target as LegalDocumentsHelper)
                    .preferences
                    .edit()
                    .putStringSet("update_sources", obj as Set<String>)
                    .apply()
            // Kinds 1-5 were kotlinx.serialization's own internal lambdas, which no app code builds.
            else -> throw UnsupportedOperationException("DelegatingLambda kind $kind")
        }
}
