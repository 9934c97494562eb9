/*
 * Decodes the trial-start reply; expires_at goes through ServerDateEpochSerializer into a nullable
 * Long, null when absent.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrialStartResp(
    @SerialName("expires_at") @Serializable(with = ServerDateEpochSerializer::class) val expiresAtServer: Long? = null,
)
