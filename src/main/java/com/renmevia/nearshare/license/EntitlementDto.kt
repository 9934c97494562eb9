/*
 * Holds one product entitlement decoded from JSON; ServerDateEpochSerializer reads expires_at into
 * expiresAt, and absent keys take defaults.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EntitlementDto(
    @SerialName("product_id") val productId: String = "",
    @SerialName("status") val status: String = "",
    @SerialName("expires_at") @Serializable(with = ServerDateEpochSerializer::class) val expiresAt: Long? = null,
)
