package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.EntitlementMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.serializer
import java.io.IOException

/**
 * The licence API client over HttpLicenseClient. Replies are JSON objects: on success
 * {"data": ..., "server_time": epoch seconds}; a refusal carries {"code": "...", "msg": "..."}.
 * A reply with a code other than "ok" is a Business failure, another non-2xx status an
 * HttpErrorStatus, and an I/O error or a body without data UnknownFailure. A data part that does
 * not fit the expected type throws SerializationException, which the callers map themselves.
 */
class HttpV2DataSource internal constructor(internal val http: HttpLicenseClient) {

    @Suppress("UNCHECKED_CAST")
    suspend fun <Req, Resp> post(path: String, body: Req, reqSer: KSerializer<Req>, respSer: KSerializer<Resp>): ApiResult =
        call(respSer, JsonBodyRequest(this, path, reqSer as KSerializer<Any?>, body))

    /** GET of the product list, the one GET the client makes. */
    suspend inline fun <reified T> get(): ApiResult = getProducts(serializer<T>())

    @PublishedApi
    internal suspend fun <T> getProducts(respSer: KSerializer<T>): ApiResult = call(respSer, ProductListRequest(this))

    private suspend fun <T> call(respSer: KSerializer<T>, send: () -> Any?): ApiResult {
        val response = try {
            withContext(Dispatchers.IO) { send() as HttpResponse }
        } catch (e: IOException) {
            return Failure(UnknownFailure.INSTANCE)
        }
        val reply = try {
            EntitlementMapper.json.parseToJsonElement(response.body ?: "").jsonObject
        } catch (e: IllegalArgumentException) {
            // Also catches SerializationException: the body is missing or not a JSON object.
            null
        }
        val code = (reply?.get("code") as? JsonPrimitive)?.content
        if (reply != null && code != null && code != "ok") {
            return Failure(Business(code, (reply["msg"] as? JsonPrimitive)?.content ?: ""))
        }
        if (response.code !in 200..299) return Failure(HttpErrorStatus(response.code))
        val data = reply?.get("data") ?: return Failure(UnknownFailure.INSTANCE)
        return Success(EntitlementMapper.json.decodeFromJsonElement(respSer, data), (reply["server_time"] as? JsonPrimitive)?.longOrNull ?: 0L)
    }
}
