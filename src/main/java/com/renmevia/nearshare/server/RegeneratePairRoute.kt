/*
 * Forwards a pairing-code regeneration request to HttpServer.handleRegeneratePair, passing only
 * the call from the pipeline context.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.util.pipeline.PipelineContext

/** 重新生成配对码。 */
internal class RegeneratePairRoute(private val server: HttpServer) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) =
        server.handleRegeneratePair(ctx.call)
}
