/*
 * Describes one product in the listing, with snake_case JSON keys mapped onto properties.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys fall back to defaults, such as zero days, not lifetime and sort order zero.
 * priceCent and link stay null when absent, so callers must handle a product with no price or
 * link.
 */
@Serializable
data class ProductDto(
    @SerialName("product_id") val productId: String = "",
    val name: String = "",
    @SerialName("duration_days") val durationDays: Int = 0,
    @SerialName("is_lifetime") val isLifetime: Boolean = false,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("price_cent") val priceCent: Long? = null,
    @SerialName("channel_type") val channelType: String = "",
    val link: String? = null,
)
