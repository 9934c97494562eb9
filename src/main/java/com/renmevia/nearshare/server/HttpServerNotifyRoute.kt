/*
 * Passes the pipeline's call unchanged to handleNotify on the receiving HttpServer, adding no
 * checks here.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

internal suspend fun HttpServer.notifyRoute(context: PipelineContext<Unit, ApplicationCall>) {
    handleNotify(context.call)
}
