package app.update

import java.net.HttpURLConnection
import java.net.URL

object HttpHelper {
    /** Plain GET; the body on a 2xx answer, null on any other status or an I/O error. */
    fun httpGet(url: String): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.requestMethod = "GET"
            if (connection.responseCode !in 200..299) null
            else connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        } finally {
            connection?.disconnect()
        }
    }
}
