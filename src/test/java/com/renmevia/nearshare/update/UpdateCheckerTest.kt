/*
 * Runs UpdateChecker against a local HTTP server that answers every path with 200 and whatever
 * `body` holds when the request arrives. The update sources are kept in the `sources` field
 * through a getter and setter, so tests can see which list a reply replaced. A versionCode of 112
 * counts as up to date and 113 as newer.
 */
package com.renmevia.nearshare.update

import app.update.HttpHelper
import app.update.LatestUpdate
import app.update.UpdateCallbacks
import app.update.UpdateStatus
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UpdateCheckerTest {
    private var body = ""
    /**
     * Port 0 lets the system pick a free port, which `url` then reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/"
    private var sources: Set<String> = setOf(url)

    @After
    fun stop() = server.stop(0)

    /**
     * Each call builds a new checker, so the only state carried between calls is `sources`.
     */
    private fun check() = UpdateChecker(UpdateCallbacks({ sources }, { sources = it }), HttpHelper::httpGet).check()

    @Test
    fun newerVersionIsOfferedAndTheSourcesItNamesStored() {
        body = """{"versionCode":113,"versionName":"1.1.3","sources":["${url}b"]}"""
        assertEquals("1.1.3", (check() as LatestUpdate).info.versionName)
        assertEquals(setOf("${url}b"), sources)
    }

    @Test
    fun sameVersionIsUpToDate() {
        body = """{"versionCode":112}"""
        assertEquals(UpdateStatus.UP_TO_DATE, check())
        // A reply without "sources" leaves the stored set as it was.
        assertEquals(setOf(url), sources)
    }

    @Test
    fun badJsonOrNoSourceFails() {
        body = "<html>"
        assertEquals(UpdateStatus.FETCH_FAILED, check())
        sources = emptySet()
        // With no sources there is nothing to fetch, and the result is FETCH_FAILED as well.
        assertEquals(UpdateStatus.FETCH_FAILED, check())
    }

    @Test
    fun parseRejectsBadInputAndIgnoresUnknownKeys() {
        assertNull(UpdateInfo.parse("not json"))
        assertNull(UpdateInfo.parse("""{"versionCode":"new"}"""))
        assertEquals(UpdateInfo(versionCode = 5), UpdateInfo.parse("""{"versionCode":5,"extra":1}"""))
    }
}
