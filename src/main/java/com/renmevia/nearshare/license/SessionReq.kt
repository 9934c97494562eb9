/*
 * Session payload whose keys are app_id and session_token; decoding fails if app_id is absent.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionReq(@Required @SerialName("app_id") val appId: String = "APP001", @SerialName("session_token") val sessionToken: String)
