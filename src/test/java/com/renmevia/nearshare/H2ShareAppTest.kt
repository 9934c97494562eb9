package com.renmevia.nearshare

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class H2ShareAppTest {
    @Test
    fun signingCheckStaysInForce() {
        val app = RuntimeEnvironment.getApplication() as H2ShareApp
        // The build is not signed with the release key, so the check reports a mismatch.
        assertTrue(app.signatureMismatch)
    }
}
