/*
 * Request body for activating a card serial, optionally tied to a session token.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only appId and sessionToken are renamed to snake_case keys when serialized.
 */
@Serializable
data class ActivateCardReq(
    @SerialName("app_id") val appId: String,
    val serial: String,
    val platform: String = "android",
    @SerialName("session_token") val sessionToken: String? = null,
) {
    /** 使用本应用的 app_id 与默认平台构造请求 */
    constructor(serial: String, sessionToken: String?) : this("YOUR_APP_ID", serial, "android", sessionToken)
}
