package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.LicenseManager
import kotlinx.coroutines.sync.withLock

// Forces a refresh while holding the license lock.
suspend fun refresh(manager: LicenseManager): Verdict =
    manager.mutex.withLock {
        // The Verdict from refreshIfStale is returned directly to the caller.
        manager.refreshIfStale(forceRefresh = true)
    }
