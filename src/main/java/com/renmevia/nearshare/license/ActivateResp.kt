/*
 * Activation response; entitlement stays null when the response omits it.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.Serializable

@Serializable
data class ActivateResp(val entitlement: EntitlementDto? = null)
