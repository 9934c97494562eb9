/*
 * Provides one shared lenient Json configuration for license data and session text, a built-in
 * list of four plans running from 30 to 365 days, and the conversion of a check response into the
 * view the license manager applies.
 */
package com.renmevia.nearshare.license

import kotlinx.serialization.json.Json

/**
 * Entitlement 映射器（无状态）
 *
 * 职责单一：服务器响应的映射 + Json 序列化
 * - 内部 Json 实例用于 License 相关 DTO 的序列化/反序列化
 * - DEFAULT_PRODUCTS 为内置套餐列表
 */
object EntitlementMapper {

    /**
     * Unknown server fields are dropped instead of failing, relaxed syntax is accepted, and
     * default-valued properties are still written, so saved session text keeps every field.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    /**
     * 内置套餐列表
     */
    val DEFAULT_PRODUCTS: List<ProductDto> = listOf(
        ProductDto(
            productId = "prd_2911a211a888602a", name = "月度会员",
            durationDays = 30, sortOrder = 1,
        ),
        ProductDto(
            productId = "prd_0e217e82b63eaeff", name = "季度会员",
            durationDays = 90, sortOrder = 2,
        ),
        ProductDto(
            productId = "prd_8aa5b38ca341ca17", name = "半年会员",
            durationDays = 180, sortOrder = 3,
        ),
        ProductDto(
            productId = "prd_8edb8a6562288e1b", name = "年度会员",
            durationDays = 365, sortOrder = 4,
        ),
    )

    /**
     * As a member extension it is reachable only inside with(EntitlementMapper), as LicenseManager
     * calls it; trialExpiresAt passes through even when the trial is invalid.
     */
    fun CheckResp.toEntitlementInfo(): CheckRespView {
        val trialExpiresAt = trial?.expiresAt
        // trial 为 null 或无效 → trialUsed = true
        val trialUsed = trial?.let { !it.valid } ?: true
        return CheckRespView(entitlements, trialExpiresAt, trialUsed)
    }
}
