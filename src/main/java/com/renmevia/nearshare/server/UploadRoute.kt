/*
 * Forwards a multipart upload request to HttpServer.handleUpload, passing only the call from the
 * pipeline context.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

/** multipart 上传。 */
internal class UploadRoute(private val server: HttpServer) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) =
        server.handleUpload(ctx.call)
}
