/*
 * Models the JSON body for starting a trial, pairing a session token with optional machine
 * components under snake_case keys.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The secondary constructor fixes appId to a constant and platform to android, so callers pass
 * only the token and components.
 */
@Serializable
data class TrialStartReq(
    @SerialName("app_id") val appId: String,
    @SerialName("session_token") val sessionToken: String,
    @SerialName("platform") val platform: String = "android",
    @SerialName("machine_components") val machineComponents: String? = null,
) {
    // Request for this app on the Android platform
    constructor(sessionToken: String, machineComponents: String?) : this(
        "YOUR_APP_ID",
        sessionToken,
        "android",
        machineComponents
    )
}
