/*
 * Device-removal payload with snake_case keys; decoding fails without app_id, and a missing
 * session_token decodes to its default.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoveDeviceReq(
    @Required @SerialName("app_id") val appId: String = "APP001",
    @SerialName("device_id") val deviceId: String,
    @SerialName("session_token") val sessionToken: String = ""
)
