/*
 * Holds one device record decoded from JSON; missing keys fall back to empty or false defaults.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceDto(
    @SerialName("device_id") val deviceId: String = "",
    @SerialName("nickname") val deviceName: String = "",
    @SerialName("is_current") val isCurrent: Boolean = false,
)
