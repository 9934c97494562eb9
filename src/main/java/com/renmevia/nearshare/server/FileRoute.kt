/*
 * Forwards the file route's call to HttpServer.handleFiles, passing the pipeline's ApplicationCall
 * unchanged.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext

/** 转发到 [HttpServer.handleFiles] */
suspend fun PipelineContext<Unit, ApplicationCall>.fileRoute(server: HttpServer) {
    server.handleFiles(context)
}
