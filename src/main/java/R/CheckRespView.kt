package R

/**
 * Passed to applyCheckResult; card activation sends no trial expiry and marks the trial used.
 */
data class CheckRespView(
    val entitlements: List<Any?>,
    val trialExpiresAtServer: Long?,
    val trialUsed: Boolean,
)
