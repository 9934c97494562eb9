/*
 * Decodes expires_at through EntitlementMapper's JSON and expects epoch seconds or null. All dated
 * inputs except the leap-day one name 2024-01-01 00:00 UTC, once their offsets are applied.
 */
package com.renmevia.nearshare.license

import org.junit.Assert.assertEquals
import org.junit.Test

class ServerDateTest {
    private fun expiresAt(json: String) =
        EntitlementMapper.json.decodeFromString(EntitlementDto.serializer(), """{"expires_at":$json}""").expiresAt

    @Test
    fun expiryDatesParseAsEpochSeconds() {
        assertEquals(1_700_000_000L, expiresAt("1700000000"))
        assertEquals(1_700_000_000L, expiresAt("\"1700000000\""))
        assertEquals(1_704_067_200L, expiresAt("\"2024-01-01T08:00:00+08:00\""))
        // With no zone, the time is read as UTC and the fraction is dropped.
        assertEquals(1_704_067_200L, expiresAt("\"2024-01-01 00:00:00.123\""))
        assertEquals(1_704_067_200L, expiresAt("\"until 2023-12-31t19:30:00-0430 (local)\""))
        assertEquals(951_782_400L, expiresAt("\"2000-02-29T00:00:00Z\""))
        assertEquals(null, expiresAt("\"tomorrow\""))
        assertEquals(null, expiresAt("[1]"))
        assertEquals(null, expiresAt("null"))
    }
}
