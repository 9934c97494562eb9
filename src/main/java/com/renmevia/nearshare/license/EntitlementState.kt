/*
 * Serializable snapshot of a tier plus optional plan, expiry and trial details; only tier is
 * required.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.Serializable

@Serializable
data class EntitlementState(
    val tier: Tier,
    val planCode: String? = null,
    val expiresAtServer: Long? = null,
    val trialUsed: Boolean = false,
    val trialExpiresAtServer: Long? = null,
)
