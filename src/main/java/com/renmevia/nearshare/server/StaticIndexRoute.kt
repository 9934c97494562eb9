/*
 * Serves index.html through HttpServer.serveStatic with the call and that fixed name; no request
 * data chooses the file.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

/** 把 `index.html` 作为静态资源返回。 */
internal class StaticIndexRoute(private val server: HttpServer) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) =
        server.serveStatic(ctx.call, "index.html")
}
