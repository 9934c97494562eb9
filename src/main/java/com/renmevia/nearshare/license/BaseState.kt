package com.renmevia.nearshare.license

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Outcome of a licence check (CheckSuccess, ValidLicenseResult, InvalidLicenseResult,
 * NoLicenseResult), read by the tier evaluator.
 */
abstract class BaseState {
    companion object {
        /** HMAC-SHA256 of data under the tag, in hex: the signature of a stored session. */
        @JvmStatic
        fun sign(tag: String, data: ByteArray): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(tag.encodeToByteArray(), "HmacSHA256"))
            return mac.doFinal(data).joinToString("") { "%02x".format(it) }
        }
    }
}
