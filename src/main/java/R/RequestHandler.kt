package R

import com.renmevia.nearshare.service.SessionManager
import com.renmevia.nearshare.source.CustomSourceManager
import java.net.HttpURLConnection

/**
 * Kind 0 sends the payload as a JSON POST body over the given connection,
 * kind 1 matches a shared file and any other kind matches a custom source.
 */
class RequestHandler(private val payload: String, private val kind: Int) :
    (Any?) -> Any? {
    override fun invoke(conn: Any?): Any? = when (kind) {
        0 -> {
            // Each branch casts conn to the type its kind expects; any other argument type throws
            // ClassCastException.
            val c = conn as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // The body is encoded as UTF-8 to match the declared charset, and use closes the
            // stream.
            c.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
        }

        1 -> SessionManager.matchesFileId(payload, conn as SessionManager.SharedFile)
        else -> CustomSourceManager.matchSource(payload, conn as CustomSourceManager.CustomSource)
    }
}
