package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 与服务端返回的 snake_case 字段逐一对应，用 @SerialName 显式映射。
 */
@Serializable
data class AuthResp(
    val user: AuthUserDto = AuthUserDto(),
    @SerialName("session_token") val sessionToken: String = "",
    @SerialName("expires_in") val expiresInSec: Long = 0L,
)
