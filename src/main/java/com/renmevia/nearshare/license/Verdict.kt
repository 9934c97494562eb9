package com.renmevia.nearshare.license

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
    /** Membership as the main screen's received-files gate reads it (MembershipManager's status). */
    val isMember: Boolean get() = receivedListVisible
}
