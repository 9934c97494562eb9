/*
 * Forwards a pending-upload query to HttpServer.handleUploadPending, passing only the call from
 * the pipeline context.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

/** 查询待处理的上传。 */
internal class UploadPendingRoute(private val server: HttpServer) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) =
        server.handleUploadPending(ctx.call)
}
