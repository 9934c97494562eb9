/*
 * Holds a path, a serializer and a value, and invoke sends the encoded value through holder.http,
 * returning that HttpResponse typed as Any?.
 */
package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.EntitlementMapper
import kotlinx.serialization.KSerializer

/** 惰性的 JSON-body POST：调用时才执行 encodeToString。 */
internal class JsonBodyRequest(
    private val holder: HttpV2DataSource,
    private val path: String,
    private val ser: KSerializer<Any?>,
    private val value: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        val body = EntitlementMapper.json.encodeToString(ser, value)
        // With doOutput set and no method chosen, HttpURLConnection sends a POST, and use closes
        // the body stream before request reads the status.
        return holder.http.request(path) { c ->
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use {
                it.write(body.toByteArray(Charsets.UTF_8))
            }
        }
    }
}
