/*
 * Holds a license check result: entitlements, an optional server trial expiry and a trial-used
 * flag.
 */
package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.EntitlementDto

data class CheckRespView(
    val entitlements: List<EntitlementDto>,
    val trialExpiresAtServer: Long?,
    val trialUsed: Boolean,
)
