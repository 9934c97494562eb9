package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.EntitlementState

/**
 * The tier evaluator: from the latest check outcome, the cached entitlement state and the
 * server-corrected time (Long.MAX_VALUE when the server clock is unknown, so that only entitlements
 * without expiry count) it decides the tier and its limits.
 */
object TierEvaluator {
    fun resolve(state: EntitlementState?, allowTrial: Boolean, result: BaseState, now: Long, nowFallback: Long?): Verdict {
        val tier = when (result) {
            is CheckSuccess -> {
                val view = result.view
                when {
                    view.entitlements.any { it.status == "active" && (it.expiresAt == null || it.expiresAt > now) } -> Tier.FULL
                    allowTrial && !view.trialUsed && (view.trialExpiresAtServer ?: 0L) > now -> Tier.TRIAL
                    else -> Tier.FREE
                }
            }
            // The check could not be made: the cached state holds while it has not expired.
            is ValidLicenseResult -> when (state?.tier) {
                Tier.FULL -> if (state.expiresAtServer == null || state.expiresAtServer > now) Tier.FULL else Tier.FREE
                Tier.TRIAL -> if (allowTrial && (state.trialExpiresAtServer ?: 0L) > now) Tier.TRIAL else Tier.FREE
                else -> Tier.FREE
            }
            else -> Tier.FREE
        }
        val clear = result is InvalidLicenseResult || result is NoLicenseResult
        if (tier == Tier.FREE) return Verdict(Tier.FREE, 10_485_760L, 3, false, false, clear)
        // Members are limited only by their own upload size setting (nowFallback, in bytes).
        return Verdict(tier, nowFallback ?: Long.MAX_VALUE, Int.MAX_VALUE, true, true, clear)
    }
}
