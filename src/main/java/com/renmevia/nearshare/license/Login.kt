/*
 * Logs in by passing the login endpoint path, the credentials and their serializer to
 * LicenseManager.login while holding the manager's mutex.
 */
package com.renmevia.nearshare.license

import com.renmevia.nearshare.license.LicenseManager
import com.renmevia.nearshare.license.LoginReq
import kotlinx.coroutines.sync.withLock

suspend fun login(
    manager: LicenseManager,
    email: String,
    password: String,
): ApiResult =
    manager.mutex.withLock {
        manager.login("/api/v2/account/login", LoginReq(email, password), LoginReq.serializer())
    }
