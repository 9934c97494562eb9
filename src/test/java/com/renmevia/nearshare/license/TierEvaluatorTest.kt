/*
 * Checks TierEvaluator.resolve, which takes a cached state, a flag, a check result, the server
 * time and a size setting, and returns a Verdict. Successful checks come first; for failed checks,
 * only an unexpired cache survives.
 */
package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.EntitlementDto
import com.renmevia.nearshare.license.EntitlementState
import org.junit.Assert.assertEquals
import org.junit.Test

class TierEvaluatorTest {
    /**
     * The free verdict: 10,485,760 bytes (10 × 1024 × 1024) per file, a count of 3, and all three
     * flags false.
     */
    private val free = Verdict(Tier.FREE, 10_485_760L, 3, false, false, false)
    private val now = 1_700_000_000L

    private fun check(vararg e: EntitlementDto, trialUsed: Boolean = true, trialEnd: Long? = null) =
        CheckSuccess(CheckRespView(e.toList(), trialEnd, trialUsed))

    @Test
    fun checkResultsGiveTiersAndLimits() {
        val active = EntitlementDto("p", "active", now + 10)
        // FULL takes the fifth argument (500) as its per-file cap, with Int.MAX_VALUE as the
        // count. When that argument is null, the cap becomes Long.MAX_VALUE.
        assertEquals(Verdict(Tier.FULL, 500L, Int.MAX_VALUE, true, true, false), TierEvaluator.resolve(null, true, check(active), now, 500L))
        assertEquals(free, TierEvaluator.resolve(null, true, check(EntitlementDto("p", "active", now - 10)), now, 500L))
        assertEquals(free, TierEvaluator.resolve(null, true, check(EntitlementDto("p", "expired", now + 10)), now, 500L))
        // Server clock unknown: only an entitlement without expiry counts.
        assertEquals(free, TierEvaluator.resolve(null, true, check(active), Long.MAX_VALUE, 500L))
        assertEquals(Tier.FULL, TierEvaluator.resolve(null, true, check(EntitlementDto("p", "active", null)), Long.MAX_VALUE, null).tier)
        assertEquals(Long.MAX_VALUE, TierEvaluator.resolve(null, true, check(active), now, null).maxSingleFileBytes)
        assertEquals(Tier.TRIAL, TierEvaluator.resolve(null, true, check(trialUsed = false, trialEnd = now + 10), now, null).tier)
        // An unexpired trial end gives TRIAL only while trialUsed is false; a used trial falls to
        // free.
        assertEquals(free, TierEvaluator.resolve(null, true, check(trialUsed = true, trialEnd = now + 10), now, null))
    }

    @Test
    fun failedChecksKeepAnUnexpiredCachedTierOrFallToFree() {
        val cached = EntitlementState(Tier.FULL, "p", now + 10)
        assertEquals(Tier.FULL, TierEvaluator.resolve(cached, true, ValidLicenseResult.INSTANCE, now, null).tier)
        assertEquals(free, TierEvaluator.resolve(cached, true, ValidLicenseResult.INSTANCE, now + 20, null))
        assertEquals(free, TierEvaluator.resolve(null, true, ValidLicenseResult.INSTANCE, now, null))
        // Unlike ValidLicenseResult, InvalidLicenseResult discards even an unexpired cache and
        // sets shouldClearCredentials.
        assertEquals(free.copy(shouldClearCredentials = true), TierEvaluator.resolve(cached, true, InvalidLicenseResult.INSTANCE, now, null))
    }
}
