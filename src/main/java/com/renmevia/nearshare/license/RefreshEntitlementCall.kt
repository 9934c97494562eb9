package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.LicenseManager
import kotlinx.coroutines.sync.withLock

internal class RefreshEntitlementCall(
    val manager: LicenseManager,
) {
    /**
     * Serialised with the other license calls through manager.mutex.
     */
    suspend fun run(): Unit = manager.mutex.withLock {
        manager.refreshEntitlement()
    }
}
