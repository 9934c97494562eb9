/*
 * Holds the Context used by the update flow, plus two helpers: one reads an APK's signing
 * certificates as raw bytes, and the other turns a finished MessageDigest into a lowercase hex
 * string.
 */
package app.update

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import java.security.MessageDigest

class UpdateManager(val context: Context) {

    companion object {
        /**
         * On API 28+ the current content signers are preferred, then the certificate history when
         * there are none, then the deprecated signatures array. Null is returned only when that
         * array is also null.
         */
        fun getSigningCertificateBytes(info: PackageInfo): Array<ByteArray>? {
            if (Build.VERSION.SDK_INT >= 28) {
                val signingInfo = info.signingInfo
                if (signingInfo != null) {
                    val currentSigners = signingInfo.apkContentsSigners?.takeIf { it.isNotEmpty() }
                        ?: signingInfo.signingCertificateHistory
                    if (currentSigners != null && currentSigners.isNotEmpty()) {
                        return Array(currentSigners.size) { currentSigners[it].toByteArray() }
                    }
                }
            }
            @Suppress("DEPRECATION")
            val legacy = info.signatures
            if (legacy != null) {
                return Array(legacy.size) { legacy[it].toByteArray() }
            }
            return null
        }

        fun MessageDigest.toHex(): String {
            // digest() completes and resets the digest, so a second call would hash nothing. For
            // example, byte 0xA7 is -89 as an Int: shr 4 and 0xF gives 10 ('a'), and 0xF gives 7,
            // producing "a7".
            val bytes = digest()
            return bytes.fold(StringBuilder(bytes.size * 2)) { acc, b ->
                val i = b.toInt()
                acc.append("0123456789abcdef"[i shr 4 and 0xF])
                acc.append("0123456789abcdef"[i and 0xF])
            }.toString()
        }
    }
}
