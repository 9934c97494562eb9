package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.LicenseManager
import kotlinx.coroutines.sync.withLock

// Clears the local sessions while holding the license lock.
suspend fun logout(manager: LicenseManager) =
    manager.mutex.withLock {
        // This function sends no logout request; it only calls clearSessions.
        manager.clearSessions()
    }
