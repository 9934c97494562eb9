/*
 * Checks at startup whether the app's first signing certificate matches one of the SHA-256
 * fingerprints in a ';'-separated list, and publishes the result as signatureMismatch. The flag is
 * written once in onCreate, and it is volatile so that reads from other threads see that value.
 */
package com.renmevia.nearshare

import android.app.Application
import android.content.pm.PackageManager
import java.security.MessageDigest

class H2ShareApp : Application() {

    @Volatile
    var signatureMismatch = false
        private set

    override fun onCreate() {
        super.onCreate()
        signatureMismatch = !verifySignature()
    }

    private fun verifySignature(): Boolean {
        // Accepted SHA-256 signing certificate fingerprints, separated by ';'
        val expected = "BE:DB:7B:68:F0:27:46:D2:87:3B:32:0E:8A:C5:A6:27:B4:D9:E7:71:08:12:86:7F:09:2E:34:D2:32:04:C3:56".trim()
        if (expected.isEmpty()) return true

        val currentSignature = try {
            @Suppress("DEPRECATION")
            val packageInfo = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES,
            )
            val signature = packageInfo.signatures?.firstOrNull()
            if (signature != null) {
                val digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
                // Formats each byte as two uppercase hex digits joined by ':', so the result
                // compares directly with the expected entries.
                digest.joinToString(":") {
                    "%02X".format(it)
                }
            } else {
                null
            }
        } catch (_: Throwable) {
            null
        }

        if (currentSignature == null) return false
        // Each entry is trimmed and uppercased, and the comparison is exact string equality.
        val expectedSigns = expected.split(';').map {
            it.trim().uppercase()
        }
        if (expectedSigns.isEmpty()) return false
        return expectedSigns.any { it == currentSignature }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
