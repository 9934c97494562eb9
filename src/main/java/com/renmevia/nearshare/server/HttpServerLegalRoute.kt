/*
 * Serves a file under the "legal/" prefix, named by the route's "name" parameter.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

internal suspend fun HttpServer.legalRoute(context: PipelineContext<Unit, ApplicationCall>) {
    // If no name is given, the function returns without writing a response.
    val name = context.call.parameters["name"] ?: return
    serveStatic(context.call, "legal/$name")
}
