/*
 * Starts a trial while holding the manager's mutex. It sends the main session token and the device
 * components to the trial endpoint and syncs the server clock on success, then copies the current
 * main session into the trial slot. Serialization errors become an unknown failure, while any
 * other exception leaves run.
 */
package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.LicenseManager
import com.renmevia.nearshare.license.TrialStartReq
import com.renmevia.nearshare.license.TrialStartResp
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException

internal class TrialStartCall(
    private val ctx: LicenseManager,
) {
    suspend fun run(): ApiResult = ctx.mutex.withLock {
        val main = ctx.loadSession(SessionType.MAIN)
        val mainToken = main?.sessionToken

        // 请求或响应无法序列化时按未知失败处理
        val sent = try {
            // A missing main session still sends the request, with an empty token.
            val req = TrialStartReq(
                sessionToken = mainToken ?: "",
                machineComponents = ctx.deviceIdProvider() as String?,
            )

            val result = ctx.apiClient.post(
                path = "/api/v2/trial/start",
                body = req,
                reqSer = TrialStartReq.serializer(),
                respSer = TrialStartResp.serializer(),
            )

            when (result) {
                is Success -> HttpLicenseClient.syncServerTime(result.serverTimeSec)
                is Failure -> {}
            }
            result
        } catch (e: SerializationException) {
            Failure(UnknownFailure.INSTANCE)
        }

        when (sent) {
            is Success -> {
                // Reloads the main session instead of reusing the earlier copy, so the trial slot
                // gets what main holds after the call; nothing is saved when main is absent.
                val cur = ctx.loadSession(SessionType.MAIN)
                if (cur != null) {
                    ctx.saveSession(cur, SessionType.TRIAL)
                }
            }

            is Failure -> Unit
        }

        sent
    }
}
