/*
 * Holds update metadata decoded from JSON. Every field has a default, so missing keys still
 * decode. `parse` returns null instead of throwing on malformed input.
 */
package com.renmevia.nearshare.update

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class UpdateInfo(
    val versionCode: Int = 0,
    val versionName: String = "",
    val apkUrl: String? = null,
    val changelog: String = "",
    val sizeBytes: Long? = null,
    val sha256: String? = null,
    val sources: List<String> = emptyList(),
    val listUrl: String? = null,
) {
    companion object {
        fun parse(raw: String): UpdateInfo? =
            try {
                // `ignoreUnknownKeys` lets the payload carry extra fields, and a new `Json`
                // instance is built on every call.
                Json { ignoreUnknownKeys = true }.decodeFromString(serializer(), raw)
            } catch (e: Exception) {
                null
            }
    }
}
