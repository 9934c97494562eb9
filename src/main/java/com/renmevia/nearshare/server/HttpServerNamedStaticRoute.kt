/*
 * Serves the static resource whose path is exactly the route's "name" parameter, with no folder
 * prefix added.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

internal suspend fun HttpServer.namedStaticRoute(context: PipelineContext<Unit, ApplicationCall>) {
    // If the parameter is absent, the function returns early and writes nothing.
    val name = context.call.parameters["name"] ?: return
    serveStatic(context.call, name)
}
