/*
 * Downloads a page over HTTP and pulls a link out of its body, returning null on any exception so
 * the caller can use the URL it already has.
 */
package app.membership

import com.renmevia.nearshare.ui.MembershipActivity
import com.renmevia.nearshare.util.LinkUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun urlFetcher(
    activity: MembershipActivity,
    url: String
): String? {
    return try {
        val conn = URL(url).openConnection() as HttpURLConnection
        // Connecting and reading each allow 6000 ms; running past either throws, and the result
        // becomes null.
        conn.connectTimeout = 6000
        conn.readTimeout = 6000
        conn.setRequestProperty(
            "User-Agent",
            "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"
        )
        // Redirects are not followed, so the body read is that of the first response.
        conn.instanceFollowRedirects = false
        val reader = BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8))
        val text = reader.use { it.readText() }
        // The page body is parsed for the link to open
        LinkUtils.extractLink(text)
    } catch (e: Exception) {
        null
    }
}
