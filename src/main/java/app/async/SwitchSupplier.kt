/*
 * Packs two no-argument lambdas chosen by index, both reading from a Context payload. One returns
 * the upload size limit in bytes from preferences. The other returns a JSON string holding a
 * SHA-256 hash of the Android ID and build fields. Any other index returns null.
 */
package app.async

import android.os.Build
import android.provider.Settings
import org.json.JSONObject
import java.security.MessageDigest

class SwitchSupplier(private val v: Int, private val payload: Any?) : Function0<Any?> {
    override fun invoke(): Any? = when (v) {
        // The stored value is in megabytes, defaulting to 2048, and zero or negative yields null.
        // The Long multipliers avoid Int overflow, since 2048 MB becomes 2147483648 bytes, above
        // Int.MAX_VALUE.
        0 -> {
            val context = payload as android.content.Context
            context.getSharedPreferences("h2share_main", android.content.Context.MODE_PRIVATE)
                .getInt("max_upload_size_mb", 2048)
                .takeIf { it > 0 }?.let { it * 1024L * 1024L }
        }
        1 -> {
            val context = payload as android.content.Context
            val raw = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // Null, blank or that one listed value all become unknown, so those devices share the
            // same ID part of the seed.
            val androidId = raw.takeUnless { it.isNullOrBlank() || it == "9774d56d682e549c" } ?: "unknown"
            val seed = listOf(
                "aid:$androidId",
                "brand:${Build.BRAND}",
                "model:${Build.MODEL}",
                "product:${Build.PRODUCT}",
                "sdk:${Build.VERSION.SDK_INT}"
            ).joinToString("|")
            val digest = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray(Charsets.UTF_8))
            // The 32 digest bytes become 64 lowercase hex characters.
            val fingerprintHash = digest.joinToString("") { b -> "%02x".format(b) }
            JSONObject().put("fingerprint_hash", fingerprintHash).toString()
        }
        else -> null
    }
}
