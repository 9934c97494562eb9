/*
 * Sends an account-deletion request while holding the manager's mutex, so it never overlaps other
 * calls that take that lock, and returns the outcome as an ApiResult.
 */
package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.DeleteAccountReq
import com.renmevia.nearshare.license.DeleteAccountResp
import com.renmevia.nearshare.license.LicenseManager
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException

// Deletes the account on the server; a successful deletion also clears the local sessions.
suspend fun deleteAccount(
    manager: LicenseManager,
    email: String,
    agree: Boolean,
): ApiResult =
    manager.mutex.withLock {
        // If no MAIN session is stored, the token falls back to an empty string instead of
        // stopping the request.
        val body = DeleteAccountReq(manager.loadSession(SessionType.MAIN)?.sessionToken ?: "", email, agree)
        val result =
            try {
                when (
                    val r =
                        manager.apiClient.post(
                            "/api/v2/account/delete",
                            body,
                            DeleteAccountReq.serializer(),
                            DeleteAccountResp.serializer(),
                        )
                ) {
                    is Success -> {
                        // Only successful replies update the shared server clock from
                        // serverTimeSec, and failures pass through unchanged.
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
        // Sessions are cleared only after a Success, so a failed or unparsable deletion leaves the
        // local sessions in place.
        if (result is Success) manager.clearSessions()
        result
    }
