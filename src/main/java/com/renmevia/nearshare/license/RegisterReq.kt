/*
 * Registration payload; decoding requires the app_id key, while email and password keep their
 * property names as keys.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterReq(
    @Required @SerialName("app_id") val appId: String = "APP001",
    val email: String,
    val password: String
)
