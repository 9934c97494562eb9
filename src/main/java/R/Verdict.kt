package R

/**
 * Upload and selection limits, UI flags for a tier, and whether stored credentials should be
 * cleared.
 */
data class Verdict(
    val tier: Tier,
    val maxSingleFileBytes: Long,
    val maxSelectionCount: Int,
    val receivedListVisible: Boolean,
    val previewEnabled: Boolean,
    val shouldClearCredentials: Boolean,
) {
    // The names the rest of the app reads these limits under (fields for the Java picker code).
    @JvmField val maxFileSize: Long = maxSingleFileBytes
    @JvmField val maxFileCount: Int = maxSelectionCount
    val maxFiles: Int get() = maxSelectionCount
    val maxUploadBytes: Long get() = maxSingleFileBytes
    val isPremium: Boolean get() = previewEnabled
    val isMember: Boolean get() = receivedListVisible
}
