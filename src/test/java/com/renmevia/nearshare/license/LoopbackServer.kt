package com.renmevia.nearshare.license

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** Loopback licence server for tests: answers every request with one fixed reply (a refusal) and keeps the bodies it got. */
class LoopbackServer(var status: Int, var reply: String) : AutoCloseable {
    val bodies = mutableMapOf<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            bodies[ex.requestURI.path] = ex.requestBody.readBytes().decodeToString()
            val out = reply.encodeToByteArray()
            ex.sendResponseHeaders(status, if (out.isEmpty()) -1 else out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    init { System.setProperty("nearshare.license.url", url) }

    override fun close() = server.stop(0)
}
