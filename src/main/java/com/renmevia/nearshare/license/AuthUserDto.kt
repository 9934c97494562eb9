/*
 * User identity inside an auth response; missing fields decode as empty strings.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthUserDto(
    @SerialName("user_id") val userId: String = "",
    val email: String = "",
)
