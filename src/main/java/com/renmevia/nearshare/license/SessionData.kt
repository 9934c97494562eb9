/*
 * Session record keyed by property names; a missing offset decodes as zero.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.Serializable

@Serializable
data class SessionData(val sessionToken: String, val accountId: String, val email: String, val serverTimeOffsetMs: Long = 0L)
