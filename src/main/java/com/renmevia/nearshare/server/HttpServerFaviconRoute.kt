/*
 * Sends the fixed path "favicon.ico" to serveStatic for every call, ignoring any route parameters.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

internal suspend fun HttpServer.faviconRoute(context: PipelineContext<Unit, ApplicationCall>) {
    serveStatic(context.call, "favicon.ico")
}
