package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 注销账号 响应 */
@Serializable
data class DeleteAccountResp(
    @SerialName("deleted_at")
    @Serializable(with = ServerDateEpochSerializer::class) val deletedAt: Long? = null,
    @SerialName("recoverable_until")
    @Serializable(with = ServerDateEpochSerializer::class) val recoverableUntil: Long? = null,
    @SerialName("recoverable_days") val recoverableDays: Int = 0,
)
