/*
 * Carries login credentials for serialization, sending appId under the JSON key app_id.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The two-argument constructor fills appId with a fixed literal, so callers supply only email and
 * password.
 */
@Serializable
data class LoginReq(
    @SerialName("app_id") val appId: String,
    val email: String,
    val password: String,
) { constructor(email: String, password: String) : this("YOUR_APP_ID", email, password) }
