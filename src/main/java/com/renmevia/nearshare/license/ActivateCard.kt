/*
 * Activates a card while holding the manager's lock. It posts the card with any cached main
 * session token and syncs the server clock on success. On success it also feeds the response
 * entitlement into applyCheckResult, then returns the ApiResult to the caller.
 */
package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.ActivateCardReq
import com.renmevia.nearshare.license.ActivateResp
import com.renmevia.nearshare.license.LicenseManager
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException

suspend fun activateCard(manager: LicenseManager, card: String): ApiResult =
    manager.mutex.withLock {
        val result =
            try {
                val cachedSession = manager.loadSession(SessionType.MAIN)
                // A missing main session sends a null token rather than failing.
                val body = ActivateCardReq(card, cachedSession?.sessionToken)
                when (val r = manager.apiClient.post("/api/v2/activate", body, ActivateCardReq.serializer(), ActivateResp.serializer())) {
                    is Success -> {
                        HttpLicenseClient.syncServerTime(r.serverTimeSec)
                        r
                    }

                    is Failure -> r
                }
            } catch (e: SerializationException) {
                // A serialization error is returned as Failure(UnknownFailure.INSTANCE) instead of being
                // thrown.
                Failure(UnknownFailure.INSTANCE)
            }

        when (result) {
            is Success -> {
                // The cast assumes that this Success came from the activate call, so its data is
                // an ActivateResp.
                val r = (result.data as ActivateResp)
                // Only a success changes stored state: entitlements come from the response, and
                // the trial counts as used with no expiry.
                manager.applyCheckResult(
                    CheckRespView(
                        entitlements = listOfNotNull(r.entitlement),
                        trialExpiresAtServer = null,
                        trialUsed = true,
                    ),
                )
            }

            is Failure -> {}
        }
        // The caller gets the same Success or Failure value that the post returned.
        result
    }
