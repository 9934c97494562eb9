/*
 * Models the server's check reply; omitted fields become an empty entitlement list and a null
 * trial.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 服务端返回账号下的权益 + 试用状态 */
@Serializable
data class CheckResp(
    val entitlements: List<EntitlementDto> = emptyList(),
    val trial: TrialDto? = null,
) {
    /**
     * An omitted field reads as no expiry time and an invalid trial; the expiry is read through
     * ServerDateEpochSerializer.
     */
    @Serializable
    data class TrialDto(
        @SerialName("expires_at")
        @Serializable(with = ServerDateEpochSerializer::class) val expiresAt: Long? = null,
        val valid: Boolean = false,
    )
}
