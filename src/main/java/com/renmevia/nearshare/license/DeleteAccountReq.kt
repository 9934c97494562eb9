/*
 * Builds the account deletion request body; app id, session token and acknowledgement are sent
 * under snake_case keys.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 注销账号 请求体 */
@Serializable
data class DeleteAccountReq(
    @SerialName("app_id") val appId: String,
    @SerialName("session_token") val sessionToken: String,
    val password: String,
    @SerialName("ack_confirm") val ackConfirm: Boolean,
) {
    /**
     * Fills appId with a fixed string, so callers supply only the other three fields.
     */
    constructor(sessionToken: String, password: String, ackConfirm: Boolean) :
        this("YOUR_APP_ID", sessionToken, password, ackConfirm)
}
