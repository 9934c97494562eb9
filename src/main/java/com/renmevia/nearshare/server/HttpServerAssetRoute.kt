/*
 * Serves a file from the assets folder, named by the route's "file" parameter.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

internal suspend fun HttpServer.assetRoute(context: PipelineContext<Unit, ApplicationCall>) {
    // If the parameter is missing, the function returns without writing a response.
    val file = context.call.parameters["file"] ?: return
    serveStatic(context.call, "assets/$file")
}
