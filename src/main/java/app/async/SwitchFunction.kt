/*
 * Packs several one-argument lambdas into one class, with the constructor index choosing the
 * branch. The branches format bytes as hex, build string keys for peers, uploads and shared files,
 * set an HTTP method, or configure a JSON builder. Each branch casts its argument to the type it
 * needs, so a mismatched argument throws ClassCastException.
 */
package app.async

import com.renmevia.nearshare.service.SessionManager.PeerInfo
import com.renmevia.nearshare.service.SessionManager.PendingUpload
import com.renmevia.nearshare.service.SessionManager.SharedFile
import java.net.HttpURLConnection
import kotlinx.serialization.json.JsonBuilder

class SwitchFunction(private val v: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = when (v) {
        // Uppercase two-digit hex, so byte -1 gives FF.
        0 -> {
            val each = value as Byte
            "%02X".format(each)
        }
        1 -> {
            val p = value as PeerInfo
            "${p.peerId}:${p.displayName}:${p.ip}"
        }
        2 -> {
            val p = value as PeerInfo
            "${p.peerId}:${p.displayName}:${p.ip}"
        }
        // Maps a pending upload to its uploadId, and branch 4 does the same.
        3 -> {
            val u = value as PendingUpload
            u.uploadId
        }
        4 -> {
            val u = value as PendingUpload
            u.uploadId
        }
        // Joins file id and rejected flag, for example f1:true, and branch 6 does the same.
        5 -> {
            val f = value as SharedFile
            "${f.id}:${f.rejected}"
        }
        6 -> {
            val f = value as SharedFile
            "${f.id}:${f.rejected}"
        }
        // Only checks that the argument is a Long, then returns a question mark for every value.
        7 -> {
            value as Long
            "?"
        }
        // Lowercase two-digit hex, so byte -1 gives ff.
        8 -> {
            val b = value as Byte
            "%02x".format(b)
        }
        9 -> {
            // Sets the request method on the connection and returns Unit.
            val c = value as HttpURLConnection
            c.requestMethod = "GET"
            Unit
        }
        10 -> {
            // Table lookup where the high nibble picks the first digit and the low nibble the
            // second. For byte -1, toInt() is -1, shr 4 stays -1 and and 0xf gives 15, so the
            // result is ff, and 0x3C gives 3c.
            val b = value as Byte; "" + "0123456789abcdef"[(b.toInt() shr 4) and 0xf] + "0123456789abcdef"[b.toInt() and 0xf]
        }
        11 -> {
            val b = value as JsonBuilder
            // Skips unknown keys and lets invalid values fall back to property defaults. The else
            // branch only skips unknown keys.
            b.ignoreUnknownKeys = true
            b.coerceInputValues = true
            Unit
        }
        else -> {
            val b = value as JsonBuilder
            b.ignoreUnknownKeys = true
            Unit
        }
    }
}
