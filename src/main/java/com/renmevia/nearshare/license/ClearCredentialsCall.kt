package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.LicenseManager
import kotlinx.coroutines.sync.withLock

internal class ClearCredentialsCall(
    val ctx: LicenseManager,
) {
    /**
     * Serialised with the other license calls through ctx.mutex.
     */
    suspend fun run(): Unit = ctx.mutex.withLock {
        ctx.refreshEntitlement()
    }
}
