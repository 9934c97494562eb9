/*
 * Forwards the peer route's call to HttpServer.handlePeers, passing the pipeline's ApplicationCall
 * unchanged.
 */
package com.renmevia.nearshare.server

import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext

/** 转发到 [HttpServer.handlePeers] */
suspend fun PipelineContext<Unit, ApplicationCall>.peerRoute(server: HttpServer) {
    server.handlePeers(context)
}
