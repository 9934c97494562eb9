package com.renmevia.nearshare.license

/**
 * Set when the startup licence check finds the session invalid; the main screen reads and clears
 * it to show the "session expired" toast once.
 */
object LicenseEvents {
    @Volatile
    var sessionInvalidated: Boolean = false
}
