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
)
