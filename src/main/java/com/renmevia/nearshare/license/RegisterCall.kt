package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.LicenseManager
import com.renmevia.nearshare.license.RegisterReq
import kotlinx.coroutines.sync.withLock

internal class RegisterCall(
    private val ctx: LicenseManager,
    private val email: String,
    private val password: String,
) {
    /**
     * Runs under ctx.mutex, so registration never overlaps another call that holds the same
     * lock.
     */
    suspend fun run(): ApiResult = ctx.mutex.withLock {
        ctx.login(
            "/api/v2/account/register",
            RegisterReq(email = email, password = password),
            RegisterReq.serializer(),
        )
    }
}
