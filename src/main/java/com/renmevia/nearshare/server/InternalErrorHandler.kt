/*
 * Turns any uncaught request exception into a logged error and a fixed JSON 500 body, so clients
 * never see the exception text.
 */
package com.renmevia.nearshare.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.log
import io.ktor.server.response.respondText
import org.json.JSONObject

/**
 * 全局 `exception<Throwable>` 处理器：未捕获异常统一以 JSON 返回 `{"ok":false,"error":"internal
 * error"}`（HTTP 500），并打印日志。
 */
internal class InternalErrorHandler {
    suspend fun handle(call: ApplicationCall, cause: Throwable) {
        // Logging comes first so the stack trace is recorded even if writing the response itself
        // fails.
        call.application.log.error("HTTP 请求处理异常", cause)
        call.respondText(
            JSONObject().apply {
                put("ok", false)
                put("error", "internal error")
            }.toString(),
            ContentType.Application.Json,
            HttpStatusCode.InternalServerError
        )
    }
}
