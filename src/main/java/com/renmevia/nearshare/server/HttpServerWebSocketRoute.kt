/*
 * Hands each WebSocket session, unchanged, to the server's handleWebSocket.
 */
package com.renmevia.nearshare.server

import io.ktor.server.websocket.DefaultWebSocketServerSession

internal suspend fun HttpServer.webSocketRoute(session: DefaultWebSocketServerSession) {
    handleWebSocket(session)
}
