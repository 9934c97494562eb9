/*
 * Holds a decoded product listing, mapping snake_case JSON keys onto Kotlin properties.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to an empty string or an empty list
 * rather than failing.
 */
@Serializable
data class MarketProductsResp(
    @SerialName("app_id") val appId: String = "",
    @SerialName("anchor_mode") val anchorMode: String = "",
    val products: List<ProductDto> = emptyList(),
)
