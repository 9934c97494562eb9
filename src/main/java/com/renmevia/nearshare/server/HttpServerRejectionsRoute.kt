/*
 * Passes the pipeline's call unchanged to handleRejections on the receiving HttpServer, adding no
 * logic here.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

internal suspend fun HttpServer.rejectionsRoute(context: PipelineContext<Unit, ApplicationCall>) {
    handleRejections(context.call)
}
