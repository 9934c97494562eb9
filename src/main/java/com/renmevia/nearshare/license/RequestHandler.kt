package com.renmevia.nearshare.license

import java.net.HttpURLConnection

/**
 * Kind 0 sends the payload as a JSON POST body over the given connection; other kinds return
 * null.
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

        else -> null
    }
}
