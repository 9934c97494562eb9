/*
 * Sends one HTTP request per call to a base URL plus a path and returns the status code with the
 * body text. The companion keeps a process-wide offset between the server clock and the local
 * clock. request applies timeouts and headers, lets the configure callback adjust the connection
 * or write a body, then reads the status and body and disconnects.
 */
package com.renmevia.nearshare.license

import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs

/** HTTP 层：HTTPS + 跟随重定向，并保存服务器时间同步状态。 */
internal class HttpLicenseClient {
    companion object {
        /**
         * Volatile so an update made on one request thread is visible to other threads, and only
         * syncServerTime can set it.
         */
        @Volatile
        var serverTimeOffset: Long = 0
            private set

        @Volatile
        var serverTimeSynced: Boolean = false
            private set

        /** 记录服务器时间与本机时间之差，存入纯内存变量，不写磁盘；差值超过 7 天则忽略 */
        fun syncServerTime(serverEpochSec: Long) {
            val now = System.currentTimeMillis() / 1000
            if (serverEpochSec <= 0 || abs(serverEpochSec - now) > 7 * 24 * 3600) return
            // The offset is server minus local, so server 1,000,000 with local 1,000,100 gives
            // -100; it is written before the flag is set.
            serverTimeOffset = serverEpochSec - now
            serverTimeSynced = true
        }
    }

    fun request(path: String, configure: (HttpURLConnection) -> Unit = {}): HttpResponse {
        // The system property nearshare.license.url points the client at another host (such as the licence server in stubs/).
        val url = URL(System.getProperty("nearshare.license.url", "https://license.example") + path)
        val conn = url.openConnection() as HttpURLConnection
        return try {
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("User-Agent", "LicenseClient-Android/1.0")
            conn.setRequestProperty("Accept", "application/json")
            // Runs after the defaults, so it may override them.
            configure(conn)
            val code = conn.responseCode
            val body = readBody(conn)
            HttpResponse(code, body)
        } finally {
            // Runs even when configure or responseCode throws, and the exception still reaches the
            // caller.
            conn.disconnect()
        }
    }

    private fun readBody(conn: HttpURLConnection): String? {
        return try {
            // inputStream throws for statuses of 400 and up, so the error stream supplies the body
            // in that case; the result is null if neither stream can be read.
            conn.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            try {
                conn.errorStream?.bufferedReader()?.use { br -> br.readText() }
            } catch (e: Exception) {
                null
            }
        }
    }
}
