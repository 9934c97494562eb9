/*
 * Passes the pipeline's call unchanged to handleRejectShared on the receiving HttpServer, adding
 * no logic here.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

internal suspend fun HttpServer.rejectSharedRoute(context: PipelineContext<Unit, ApplicationCall>) {
    handleRejectShared(context.call)
}
